/*
 * Concrete HeartBeatResult with value semantics: equality and hashing use both the user agent and
 * the date list, and the constructor rejects a null user agent.
 */
package heartbeat;

import java.util.List;

public final class HeartBeatResultValue extends HeartBeatResult {
    public final String userAgent;
    public final List<String> usedDates;

    public HeartBeatResultValue(String userAgent, List<String> usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }
        this.userAgent = userAgent;
        // usedDates is stored as given without a null check, and equals, hashCode and toString all
        // read it.
        this.usedDates = usedDates;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public List<String> getUsedDates() {
        return this.usedDates;
    }

    public String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any HeartBeatResult, not only this class, and compares through the getters.
        if (obj instanceof HeartBeatResult) {
            HeartBeatResult that = (HeartBeatResult) obj;
            return this.userAgent.equals(that.getUserAgent()) && this.usedDates.equals(that.getUsedDates());
        }
        return false;
    }

    public int hashCode() {
        // Mixes the two hashes with the multiplier 1000003: a user agent hash h and a list hash l
        // give ((h ^ 1000003) * 1000003) ^ l, with int overflow wrapping silently.
        return ((this.userAgent.hashCode() ^ 1000003) * 1000003) ^ this.usedDates.hashCode();
    }
}
