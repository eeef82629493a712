/*
 * Adapts a zzee instance to the zzib interface by forwarding each call to the wrapped delegate and
 * returning its result, with arguments passed through as given. The class keeps no state beyond
 * the delegate reference. Its null handling and threading are whatever the delegate's methods
 * provide.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.measurement.internal.zzgw;
import com.google.android.gms.measurement.internal.zzib;

import java.util.List;
import java.util.Map;

public final class MeasurementBridge implements zzib {
    /**
     * Set once in the constructor without a null check, so a null delegate fails with a
     * NullPointerException only when a method is first called.
     */
    public final zzee delegate;

    public MeasurementBridge(zzee delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int zza(String eventName) {
        return delegate.zza(eventName);
    }

    @Override
    public final long zzb() {
        return delegate.zzb();
    }

    @Override
    public final Object zzg(int typeId) {
        // Interface and delegate method names do not line up: zzg forwards to zzh, and zzh below
        // forwards to zzl, so match methods by the call, not by the name.
        return delegate.zzh(typeId);
    }

    @Override
    public final String zzh() {
        return delegate.zzl();
    }

    @Override
    public final String zzi() {
        return delegate.zzm();
    }

    @Override
    public final String zzj() {
        return delegate.zzn();
    }

    @Override
    public final String zzk() {
        return delegate.zzo();
    }

    @Override
    public final List<Bundle> zzm(String prefix, String key) {
        return delegate.zzp(prefix, key);
    }

    @Override
    public final Map<String, Object> zzo(String prefix, String key, boolean flag) {
        return delegate.zzq(prefix, key, flag);
    }

    @Override
    public final void zzp(String eventName) {
        delegate.zzu(eventName);
    }

    @Override
    public final void zzq(String origin, String name, Bundle extras) {
        delegate.zzv(origin, name, extras);
    }

    @Override
    public final void zzr(String eventName) {
        delegate.zzw(eventName);
    }

    @Override
    public final void zzs(String origin, String name, Bundle extras) {
        delegate.zzy(origin, name, extras);
    }

    @Override
    public final void zzt(String origin, String name, Bundle extras, long timestamp) {
        // This overload passes its explicit timestamp through to zzz, while the two three-argument
        // forms go to zzv and zzy.
        delegate.zzz(origin, name, extras, timestamp);
    }

    @Override
    public final void zzu(zzgw listener) {
        delegate.zzB(listener);
    }

    @Override
    public final void zzv(Bundle extras) {
        delegate.zzD(extras);
    }

    @Override
    public final void zzw(zzgv listener) {
        // zzu and zzx both take a zzgw but forward to different delegate methods, zzB and zzO,
        // while zzw takes the other listener type, zzgv.
        delegate.zzJ(listener);
    }

    @Override
    public final void zzx(zzgw listener) {
        delegate.zzO(listener);
    }
}
