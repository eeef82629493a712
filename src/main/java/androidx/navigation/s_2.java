/*
 * Gathers shared helpers: tables of Android attribute ids, factories for typed options,
 * sorted-array search, clamping, stream copying, array-size rounding, string escaping and
 * interleaving, an animator-set helper and plugin discovery. Plugin discovery is the one
 * multi-step path: loadPlugins first calls listPlugins to see what is already in the scripts
 * directory, then extracts any bundled asset zip that is missing or newer and lists again. The
 * option factories read shared static templates, so reassigning those fields changes what every
 * later call returns. A single shared instance is kept in INSTANCE, and the class also answers two
 * callback interfaces through then and b.
 */
package androidx.navigation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.garbelio.webcam.configpages.ScriptInstaller;
import com.garbelio.webcam.App;
import com.garbelio.webcam.utils.Prefs;
import options.Choice;
import app.plugin.PluginDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import t0.y_2;

/**
 * One class serves as a static helper holder and as the implementation of three interfaces; of the
 * interface methods, only then and b are marked as overrides below.
 */
public class s_2 implements d4.e, Continuation, z4.c_2 {

    /**
     * The no-argument constructor does no setup and is the one INSTANCE uses.
     */
    public s_2() {
    }

    /**
     * Entries in each attribute array line up with the indices of the TypedArray that
     * obtainStyledAttributes returns, so reordering or inserting an entry shifts every index a
     * reader uses for that array.
     */
    public static final int[] ATTRS_NAV_ACTION = new int[]{android.R.attr.name, com.garbelio.webcam.pro.R.attr.action, com.garbelio.webcam.pro.R.attr.data, com.garbelio.webcam.pro.R.attr.dataPattern, com.garbelio.webcam.pro.R.attr.targetPackage};


    /**
     * Built when the class loads, with the no-argument constructor, so it does not set up any
     * swipe behavior.
     */
    public static final s_2 INSTANCE = new s_2();
    public static final int[] ATTRS_NAV_GRAPH_REF = new int[]{com.garbelio.webcam.pro.R.attr.navGraph};
    public static final int[] ATTRS_NAV_GRAPH = new int[]{com.garbelio.webcam.pro.R.attr.graph};
    public static final int[] ATTRS_SELECTABLE_ITEM_BACKGROUND = new int[]{android.R.attr.selectableItemBackground, com.garbelio.webcam.pro.R.attr.selectableItemBackground};
    public static final int[] ATTRS_SWITCH_SUMMARY_DEPENDENTS = new int[]{android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, com.garbelio.webcam.pro.R.attr.disableDependentsState, com.garbelio.webcam.pro.R.attr.summaryOff, com.garbelio.webcam.pro.R.attr.summaryOn};
    public static final int[] ATTRS_DIALOG_PREFERENCE = new int[]{android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon, android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout, com.garbelio.webcam.pro.R.attr.dialogIcon, com.garbelio.webcam.pro.R.attr.dialogLayout, com.garbelio.webcam.pro.R.attr.dialogMessage, com.garbelio.webcam.pro.R.attr.dialogTitle, com.garbelio.webcam.pro.R.attr.negativeButtonText, com.garbelio.webcam.pro.R.attr.positiveButtonText};
    public static final int[] ATTRS_SIMPLE_SUMMARY_PROVIDER = new int[]{com.garbelio.webcam.pro.R.attr.useSimpleSummaryProvider};
    public static final int[] ATTRS_LIST_PREFERENCE = new int[]{android.R.attr.entries, android.R.attr.entryValues, com.garbelio.webcam.pro.R.attr.entries, com.garbelio.webcam.pro.R.attr.entryValues, com.garbelio.webcam.pro.R.attr.useSimpleSummaryProvider};
    public static final int[] ATTRS_LIST_PREFERENCE_VALUES = new int[]{android.R.attr.entries, android.R.attr.entryValues, com.garbelio.webcam.pro.R.attr.entries, com.garbelio.webcam.pro.R.attr.entryValues};
    public static final int[] ATTRS_PREFERENCE = new int[]{android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled, android.R.attr.layout, android.R.attr.title, android.R.attr.selectable, android.R.attr.key, android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency, android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment, android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved, com.garbelio.webcam.pro.R.attr.allowDividerAbove, com.garbelio.webcam.pro.R.attr.allowDividerBelow, com.garbelio.webcam.pro.R.attr.defaultValue, com.garbelio.webcam.pro.R.attr.dependency, com.garbelio.webcam.pro.R.attr.enableCopying, com.garbelio.webcam.pro.R.attr.enabled, com.garbelio.webcam.pro.R.attr.fragment, com.garbelio.webcam.pro.R.attr.icon, com.garbelio.webcam.pro.R.attr.iconSpaceReserved, com.garbelio.webcam.pro.R.attr.isPreferenceVisible, com.garbelio.webcam.pro.R.attr.key, com.garbelio.webcam.pro.R.attr.layout, com.garbelio.webcam.pro.R.attr.order, com.garbelio.webcam.pro.R.attr.persistent, com.garbelio.webcam.pro.R.attr.selectable, com.garbelio.webcam.pro.R.attr.shouldDisableView, com.garbelio.webcam.pro.R.attr.singleLineTitle, com.garbelio.webcam.pro.R.attr.summary, com.garbelio.webcam.pro.R.attr.title, com.garbelio.webcam.pro.R.attr.widgetLayout};
    public static final int[] ATTRS_PREFERENCE_CATEGORY = new int[]{android.R.attr.layout, android.R.attr.divider, android.R.attr.dividerHeight, com.garbelio.webcam.pro.R.attr.allowDividerAfterLastItem};
    public static final int[] ATTRS_PREFERENCE_ORDERING = new int[]{android.R.attr.orderingFromXml, com.garbelio.webcam.pro.R.attr.initialExpandedChildrenCount, com.garbelio.webcam.pro.R.attr.orderingFromXml};
    public static final int[] ATTRS_PREFERENCE_MAX_SIZE = new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight, com.garbelio.webcam.pro.R.attr.maxHeight, com.garbelio.webcam.pro.R.attr.maxWidth};
    public static final int[] ATTRS_SEEK_BAR_PREFERENCE = new int[]{android.R.attr.layout, android.R.attr.max, com.garbelio.webcam.pro.R.attr.adjustable, com.garbelio.webcam.pro.R.attr.min, com.garbelio.webcam.pro.R.attr.seekBarIncrement, com.garbelio.webcam.pro.R.attr.showSeekBarValue, com.garbelio.webcam.pro.R.attr.updatesContinuously};
    public static final int[] ATTRS_SWITCH_PREFERENCE = new int[]{android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff, com.garbelio.webcam.pro.R.attr.disableDependentsState, com.garbelio.webcam.pro.R.attr.summaryOff, com.garbelio.webcam.pro.R.attr.summaryOn, com.garbelio.webcam.pro.R.attr.switchTextOff, com.garbelio.webcam.pro.R.attr.switchTextOn};
    public static final int[] ATTRS_SWITCH_PREFERENCE_COMPAT = new int[]{android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff, com.garbelio.webcam.pro.R.attr.disableDependentsState, com.garbelio.webcam.pro.R.attr.summaryOff, com.garbelio.webcam.pro.R.attr.summaryOn, com.garbelio.webcam.pro.R.attr.switchTextOff, com.garbelio.webcam.pro.R.attr.switchTextOn};
    public static final int[] ATTRS_DRAWABLE = new int[]{android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding, android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration};
    public static final int[] ATTRS_ANIMATED_SELECTOR_ITEM = new int[]{android.R.attr.id, android.R.attr.drawable};
    public static final int[] ATTRS_ANIMATED_SELECTOR_TRANSITION = new int[]{android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId, android.R.attr.reversible};
    public static final int[] ATTRS_ELEVATION = new int[]{com.garbelio.webcam.pro.R.attr.elevation};

    public static final int[] ATTRS_CARD_VIEW = new int[]{android.R.attr.minWidth, android.R.attr.minHeight, com.garbelio.webcam.pro.R.attr.cardBackgroundColor, com.garbelio.webcam.pro.R.attr.cardCornerRadius, com.garbelio.webcam.pro.R.attr.cardElevation, com.garbelio.webcam.pro.R.attr.cardMaxElevation, com.garbelio.webcam.pro.R.attr.cardPreventCornerOverlap, com.garbelio.webcam.pro.R.attr.cardUseCompatPadding, com.garbelio.webcam.pro.R.attr.contentPadding, com.garbelio.webcam.pro.R.attr.contentPaddingBottom, com.garbelio.webcam.pro.R.attr.contentPaddingLeft, com.garbelio.webcam.pro.R.attr.contentPaddingRight, com.garbelio.webcam.pro.R.attr.contentPaddingTop};
    /**
     * A zero-length array has no elements to change, so one instance can be shared by every caller
     * that needs an empty result.
     */
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    /**
     * These templates are not final, so reassigning one changes what the matching create method
     * returns from then on.
     */
    public static options.Choice<String> STRING_TYPE = new options.Choice<String>(String.class);
    public static options.Choice<Integer> INTEGER_TYPE = new options.Choice<Integer>(Integer.class);
    public static options.Choice<Boolean> BOOLEAN_TYPE = new options.Choice<Boolean>(Boolean.class);

    /**
     * A separate Integer template from INTEGER_TYPE, so createInteger and createNonNullInteger do
     * not start from the same object.
     */
    public static options.Choice<Integer> INTEGER_TYPE_ALT = new options.Choice<Integer>(Integer.class);


    public static y_2 impl;
    public static Field reflectField;
    public static Method reflectMethod;
    public static boolean reflectFieldChecked;
    public static boolean reflectMethodChecked;

    public static final int[] ATTRS_COORDINATOR_LAYOUT = {com.garbelio.webcam.pro.R.attr.keylines, com.garbelio.webcam.pro.R.attr.statusBarBackground};

    public static final int[] ATTRS_COORDINATOR_LAYOUT_CHILD = {android.R.attr.layout_gravity, com.garbelio.webcam.pro.R.attr.layout_anchor,
            com.garbelio.webcam.pro.R.attr.layout_anchorGravity, com.garbelio.webcam.pro.R.attr.layout_behavior, com.garbelio.webcam.pro.R.attr.layout_dodgeInsetEdges, com.garbelio.webcam.pro.R.attr.layout_insetEdge, com.garbelio.webcam.pro.R.attr.layout_keyline};

    public static final int[] ATTRS_NAVIGATOR_DESTINATION =
            {android.R.attr.id, com.garbelio.webcam.pro.R.attr.destination, com.garbelio.webcam.pro.R.attr.enterAnim, com.garbelio.webcam.pro.R.attr.exitAnim, com.garbelio.webcam.pro.R.attr.launchSingleTop,
                    com.garbelio.webcam.pro.R.attr.popEnterAnim, com.garbelio.webcam.pro.R.attr.popExitAnim, com.garbelio.webcam.pro.R.attr.popUpTo, com.garbelio.webcam.pro.R.attr.popUpToInclusive};

    public static final int[] ATTRS_ARGUMENT = {android.R.attr.name, android.R.attr.defaultValue, com.garbelio.webcam.pro.R.attr.argType, com.garbelio.webcam.pro.R.attr.nullable};
    public static final int[] ATTRS_DEEP_LINK = {android.R.attr.autoVerify, com.garbelio.webcam.pro.R.attr.action, com.garbelio.webcam.pro.R.attr.mimeType, com.garbelio.webcam.pro.R.attr.uri};
    public static final int[] ATTRS_NAVIGATION = {com.garbelio.webcam.pro.R.attr.startDestination};
    public static final int[] ATTRS_NAVIGATOR = {android.R.attr.label, android.R.attr.id};
    public static final int[] ATTRS_RECYCLER_VIEW =
            {android.R.attr.orientation, android.R.attr.descendantFocusability, com.garbelio.webcam.pro.R.attr.fastScrollEnabled, com.garbelio.webcam.pro.R.attr.fastScrollHorizontalThumbDrawable,
                    com.garbelio.webcam.pro.R.attr.fastScrollHorizontalTrackDrawable, com.garbelio.webcam.pro.R.attr.fastScrollVerticalThumbDrawable, com.garbelio.webcam.pro.R.attr.fastScrollVerticalTrackDrawable,
                    com.garbelio.webcam.pro.R.attr.layoutManager, com.garbelio.webcam.pro.R.attr.reverseLayout, com.garbelio.webcam.pro.R.attr.spanCount, com.garbelio.webcam.pro.R.attr.stackFromEnd};

    /**
     * The nonNull flag is set on the object that copy() returns, not on the INTEGER_TYPE field
     * itself.
     */
    public static Choice createNonNullInteger() {
        Choice<Integer> i = INTEGER_TYPE.copy();
        i.nonNull = true;
        return i;
    }

    public static Choice createBoolean() {
        return BOOLEAN_TYPE.copy();
    }

    public static Choice createInteger() {
        return INTEGER_TYPE_ALT.copy();
    }

    public static Choice createString() {
        return STRING_TYPE.copy();
    }

    // Short names the callers use for the methods of this class.
    public static Choice a() { return createBoolean(); }
    public static Choice c() { return createInteger(); }
    public static Choice d() { return createNonNullInteger(); }
    public static Choice e() { return createString(); }
    public static byte[] w(InputStream in) throws IOException { return readAllBytes(in); }
    public static long i(InputStream from, OutputStream to) throws IOException { return copy(from, to); }
    public static File m() { return getScriptsDir(); }
    public static List<PluginDescriptor> p(Context context) { return loadPlugins(context); }
    public static List<PluginDescriptor> r(Context context) { return listPlugins(context); }
    public static String k(String argument) { return escapeArgument(argument); }

    /**
     * Searches only the first size elements, which must be sorted ascending. A match returns its
     * index; if several elements are equal, any one of them may be returned. A miss returns the
     * bitwise complement of the insertion point, which is always negative. Example: a = {10, 20,
     * 30}, size 3, value 25: mid 1 (20 < 25) sets lo to 2, mid 2 (30 > 25) sets hi to 1, and the
     * loop ends returning ~2 = -3. The caller gets 2 back with ~result. With size 0 the loop never
     * runs and the result is ~0 = -1.
     */
    public static int binarySearchLong(long[] a, int size, long value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi passes
            // Integer.MAX_VALUE, which a plain division by two would turn negative.
            final int mid = (lo + hi) >>> 1;
            final long midVal = a[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        return ~lo;  // value not present
    }

    /**
     * Works the same way as binarySearchLong, but on an int array: the first size elements must be
     * sorted ascending, and a miss returns ~insertionPoint.
     */
    public static int binarySearchInt(int[] a, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = a[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        return ~lo;  // value not present
    }

    /**
     * The lower bound is tested first, so if min is greater than max, any value below min gives
     * min. For example, clamp(7, 10, 5) returns 10.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Two nulls are equal, and null against a non-null value is unequal. When a is non-null, the
     * answer comes from a.equals(b), so it follows that class's own definition of equality.
     */
    public static boolean equalsNullable(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Each equals call is made on the constant, so a null scheme or authority gives false instead
     * of throwing. A null uri is also false.
     */
    public static boolean isMediaUri(Uri uri) {
        return uri != null &&
                ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) &&
                MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Collects the whole stream in memory through copy. The stream is read to its end but not
     * closed here, so the caller still owns it.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(inputStream, baos);
        return baos.toByteArray();
    }

    /**
     * Reads in 8024-byte chunks until read returns -1 and returns the number of bytes moved. A
     * read of 0 bytes just goes round the loop again. Neither stream is flushed or closed.
     */
    public static long copy(InputStream from, OutputStream to)
            throws IOException {
        byte[] buf = new byte[8024];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    // Rounds the byte size up to the first (2^n - 12) that fits, then converts back to element count
    public static int computeArrayCapacity4(int currentSize) {
        // Example: currentSize 10 gives 40 bytes. The candidates are 4, 20 and 52 for bits 4, 5
        // and 6, so 52 is picked and the method returns 52 / 4 = 13. If no candidate is large
        // enough, bytes keeps its computed value.
        int bytes = currentSize * 4;
        for (int bits = 4; bits < 32; bits++) {
            int capacity = (1 << bits) - 12;
            if (bytes <= capacity) {
                bytes = capacity;
                break;
            }
        }
        return bytes / 4;
    }

    /**
     * Uses the same rounding as computeArrayCapacity4, but for 8-byte elements. Example:
     * currentSize 3 gives 24 bytes, the first fitting candidate is 52, and 52 / 8 = 6 is returned.
     */
    public static int computeArrayCapacity8(int currentSize) {
        int bytes = currentSize * 8;
        for (int bits = 4; bits < 32; bits++) {
            int capacity = (1 << bits) - 12;
            if (bytes <= capacity) {
                bytes = capacity;
                break;
            }
        }
        return bytes / 8;
    }


    /**
     * A single read may fill only part of the buffer, so this loop keeps reading until the buffer
     * is full or the stream ends. The count returned is less than buffer.length only when the
     * stream ran out. An empty buffer returns 0 without reading anything.
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        int len = buffer.length;
        while (off < len) {
            int count = in.read(buffer, off, len - off);
            if (count < 0) {
                break;
            }
            off += count;
        }
        return off;
    }

    /**
     * Builds a new Date rather than changing the one passed in, and null passes straight through.
     * Example: 12345 ms becomes 12000. For times before the epoch, Java's remainder is negative,
     * so -1500 becomes -1000, which moves the time toward zero.
     */
    public static Date truncateToSeconds(Date date) {
        if (date != null) {
            date = new Date(date.getTime() - (date.getTime()%1000) );
        }
        return date;
    }

    /**
     * Puts a backslash before each backslash, parenthesis and comma. Example: a,b(c) becomes
     * a\,b\(c\). Because backslashes are escaped too, a reader can tell an escaped character from
     * a literal backslash. A null argument throws at toCharArray.
     */
    public static String escapeArgument(String argument) {
        StringBuilder builder = new StringBuilder();
        for (char c : argument.toCharArray()) {
            switch (c) {
                case '\\':
                case '(':
                case ')':
                case ',':
                    builder.append('\\');
                    break;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    // Adds an empty animator spanning the longest one so the set lasts the full duration
    public static void playAllTogether(AnimatorSet animatorSet, List<Animator> animators) {
        // Example: animators with delay 100 and duration 200, and with delay 0 and duration 250,
        // give a maxDistance of 300.
        int size = animators.size();
        long maxDistance = 0;
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            maxDistance = Math.max(maxDistance, animator.getStartDelay() + animator.getDuration());
        }
        // An animator from 0 to 0 changes no value, so its only effect is its duration. It goes in
        // at index 0 of the caller's list, which therefore grows by one and must allow add.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 0);
        valueAnimator.setDuration(maxDistance);
        animators.add(0, valueAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * Sets up the given behavior instead of storing it: fading starts at 10% of the swipe distance
     * and the view is fully faded at 60%. Direction 0 is SwipeDismissBehavior's start-to-end
     * direction.
     */
    public s_2(SwipeDismissBehavior invokes) {
        SwipeDismissBehavior invokes2 = invokes;
        invokes2.setStartAlphaSwipeDistance(0.1f);
        invokes2.setEndAlphaSwipeDistance(0.6f);
        invokes2.setSwipeDirection(0);
    }

    /**
     * The cause is attached with initCause, so the original stack trace is kept. A cause with no
     * message gives text ending in ": null". The exception is returned, not thrown, so the caller
     * must throw it.
     */
    public static RuntimeException wrapException(String errorMessage, Throwable t) {
        RuntimeException invokes = new RuntimeException(errorMessage + ": " + t.getMessage());
        invokes.initCause(t);
        return invokes;
    }

    /**
     * str1 must be the same length as str2 or exactly one character longer, or an
     * IllegalArgumentException is thrown. Example: ace and bd give abcde, with the extra last
     * character of str1 coming last.
     */
    public static String interleave(String str1, String str2) {
        int diff = str1.length() - str2.length();
        if (diff < 0 || diff > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder builder = new StringBuilder(str1.length() + str2.length());
        for (int i = 0; i < str1.length(); i++) {
            builder.append(str1.charAt(i));
            if (str2.length() > i) {
                builder.append(str2.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Uses the first directory that getExternalFilesDirs returns and does not create the scripts
     * folder. App.context must already be set. If that first entry is null, the File constructor
     * treats the result as the relative path scripts.
     */
    public static File getScriptsDir() {
        File[] dirs = androidx.core.content.ContextCompat.getExternalFilesDirs(App.context, null);
        return new File(dirs[0], "scripts");
    }

    /**
     * Asset names of the form plugin_<id>=<version>.zip are matched. For example,
     * plugin_clock=3.zip splits into plugin_clock and 3.zip, which gives id clock and version 3. A
     * name with no '=' or with more than one is skipped. A version that is not a number throws
     * NumberFormatException, which this method does not catch. An IOException stops the scan and
     * returns whatever list has been built so far.
     */
    public static List<PluginDescriptor> loadPlugins(Context context) {
        List<PluginDescriptor> result = listPlugins(context);
        try {
            for (String plugin : context.getAssets().list("")) {
                if (plugin.startsWith("plugin_") && plugin.endsWith(".zip")) {
                    String[] parts = plugin.split("=");
                    if (parts.length != 2) {
                        continue;
                    }
                    int version = Integer.parseInt(parts[1].replace(".zip", ""));
                    String id = parts[0].replace("plugin_", "");
                    PluginDescriptor desc = findPluginById(result, id);
                    // If the installed copy is the same version or newer, it is kept and only
                    // enabled. If it is older, clearing desc forces the bundled zip to be
                    // extracted over it.
                    if (desc != null && desc.version < version) {
                        desc = null;
                    }
                    if (desc == null) {
                        ZipInputStream is = new ZipInputStream(context.getAssets().open(plugin));
                        ScriptInstaller.extractPlugin(is, id);
                        // The directory is listed again after extraction so the returned list and
                        // desc both reflect the newly extracted files.
                        result = listPlugins(context);
                        desc = findPluginById(result, id);
                    }
                    // desc is still null here when the extracted folder does not pass listPlugins'
                    // checks; then the plugin is neither enabled nor listed.
                    if (desc != null) {
                        desc.setEnabled(true);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A linear scan that returns the first descriptor whose internalName equals pluginId, or null
     * if none does.
     */
    public static PluginDescriptor findPluginById(List<PluginDescriptor> list, String pluginId) {
        for (PluginDescriptor desc : list) {
            if (desc.internalName.equals(pluginId)) return desc;
        }
        return null;
    }

    /**
     * Each subdirectory of the scripts directory is checked. It becomes a plugin when
     * hasSingleFile accepts the matches for config.zip or config.html, and also the matches for
     * plugin.js and description.json. In addition, description.json must parse to an object for
     * which selectLocalizedObject returns non-null. A missing or unreadable scripts directory
     * makes listFiles return null, so the method returns an empty list. Plain files are always
     * skipped, and the result keeps the order that listFiles gives.
     */
    public static List<PluginDescriptor> listPlugins(Context context) {
        boolean isValidPlugin;
        List<PluginDescriptor> result = new ArrayList<PluginDescriptor>();
        File scripts = getScriptsDir();
        File[] listFiles = scripts.listFiles();
        if (listFiles == null) {
            return result;
        }
        for (File file : listFiles) {
            isValidPlugin = false;
            if (file.isDirectory()) {
                File[] zipConfigFiles = file.listFiles(new PluginDescriptor.NameFilter("config.zip"));
                int flags = Prefs.flags;
                File[] configFiles = file.listFiles(new PluginDescriptor.NameFilter("config.html"));
                File[] pluginFiles = file.listFiles(new PluginDescriptor.NameFilter("plugin.js"));
                File[] descFiles = file.listFiles(new PluginDescriptor.NameFilter("description.json"));
                if ((PluginDescriptor.hasSingleFile(zipConfigFiles) || PluginDescriptor.hasSingleFile(configFiles)) && PluginDescriptor.hasSingleFile(pluginFiles) && PluginDescriptor.hasSingleFile(descFiles)) {
                    JSONObject obj = PluginDescriptor.readDescriptor(descFiles[0]);
                    if (obj != null && PluginDescriptor.selectLocalizedObject(context, obj) != null) {
                        isValidPlugin = true;
                    }
                }

            }
            if (isValidPlugin) {
                result.add(new PluginDescriptor(context, file));
            }
        }
        return result;
    }

    /**
     * Ignores the task and returns null, so any Task chained with this continuation finishes with
     * a null result.
     */
    @Override
    public Object then(Task task) {
        return null;
    }

    /**
     * Hands the container straight to the registrar's static lambda method and returns whatever it
     * produces.
     */
    @Override
    public Object b(d4.c_2 container) {
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(container);
    }
}
