/*
 * Drives a screen-dim wake lock and a partial CPU wake lock from app state and user preferences.
 * setState switches between NORMAL and IDLE, which acquire or release both locks, and also applies
 * or undoes the inactivity dim. checkInactivity is polled in NORMAL state to dim the screen after
 * the configured idle time, and onUserActivity restores it. The two share screenDimmed and
 * lastActivityMs under stateLock.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.os.PowerManager;

import com.garbelio.webcam.App;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.IntPref;

public final class WakeLockManager
{
    public static PowerManager powerManager;
    public static PowerManager.WakeLock screenWakeLock;
    public static PowerManager.WakeLock cpuWakeLock;
    
    /**
     * Runs on first use of the class and needs App.context to be set. The locks are not
     * reference-counted, so a single release drops a lock however many times it was acquired.
     */
    static
    {
        sleepState = 1;
        
        powerManager = (PowerManager) App.context.getSystemService(Context.POWER_SERVICE);
        
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "IP Webcam:screenDim");
        
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IP Webcam:cpuLock");
        
        screenWakeLock.setReferenceCounted(false);
        cpuWakeLock.setReferenceCounted(false);
    }
    
    /**
     * A lock is held only when the preference and idleValue are both true, and it is changed only
     * when that differs from its current state. For example, with Awake off and on true, a held
     * screen lock is released.
     */
    public static void updateWakeLock(PowerManager.WakeLock lock, Prefs.BoolKey pref, boolean idleValue)
    {
        boolean value = Prefs.getBool(pref) && idleValue;
        
        if (lock.isHeld() != value)
        {
            if (value)
            {
                lock.acquire();
            }
            else
            {
                lock.release();
            }
        }
    }
    
    public static void setScreenAwake(boolean on)
    {
        updateWakeLock(screenWakeLock, Prefs.BoolKey.Awake, on);
    }
    
    public static final int NORMAL = 0;
    public static final int IDLE = 1;
    public static final int INACTIVITY = 2;
    public static final int SEMICONSCIOUS_HEURISTIC = 3;
    
    public static int sleepState = IDLE;
    
    /**
     * INACTIVITY and SEMICONSCIOUS_HEURISTIC change only the screen lock and leave sleepState
     * unchanged.
     */
    public static void setState(int what)
    {
        if (what == NORMAL)
        {
            setScreenAwake(true);
            
            updateWakeLock(cpuWakeLock, BoolKey.ShallowSleep, true);
            
            sleepState = NORMAL;
            
            // The timeout preference is in seconds, so 60 gives 60,000 ms. Setting lastActivityMs
            // to -1 makes the next checkInactivity restart the clock.
            WakeLockManager.inactivityTimeoutMs = Prefs.getInt(IntPref.InactivityTimeout) * 1000L;
            WakeLockManager.lastActivityMs = -1;
        }
        else if (what == IDLE)
        {
            setScreenAwake(false);
            
            updateWakeLock(cpuWakeLock, BoolKey.ShallowSleep, false);
            
            sleepState = IDLE;
        }
        else if (what == INACTIVITY)
        {
            if (Prefs.getBool(BoolKey.InactivityDisableScreen))
                setScreenAwake(false);
        }
        else if (what == SEMICONSCIOUS_HEURISTIC)
            setScreenAwake(true);
    }
    
    public static boolean screenDimmed = false;
    public static final Object stateLock = new Object();
    
    public static void onUserActivity()
    {
        synchronized (stateLock)
        {
            // Undoing the dim re-acquires the screen lock only if the Awake preference allows it.
            if (screenDimmed)
                setState(SEMICONSCIOUS_HEURISTIC);
            
            screenDimmed = false;
            WakeLockManager.lastActivityMs = System.currentTimeMillis();
        }
    }
    
    public static long lastActivityMs = -1;
    /**
     * 2^40 − 1 ms is about 34.8 years, so nothing dims until setState(NORMAL) loads the real
     * timeout.
     */
    public static long inactivityTimeoutMs = (1L << 40) - 1;
    
    /**
     * Returns true while the screen is marked dimmed. The first NORMAL-state call after a reset
     * only records the time. Later calls dim once idle time exceeds the timeout, for example
     * 61,000 ms idle against a 60,000 ms timeout. screenDimmed becomes true even when
     * InactivityDisableScreen leaves the screen lock alone.
     */
    public static boolean checkInactivity()
    {
        if (sleepState != NORMAL)
            return false;
        
        if (lastActivityMs == -1)
        {
            lastActivityMs = System.currentTimeMillis();
            return false;
        }
        
        synchronized (stateLock)
        {
            if (!screenDimmed)
            {
                if (System.currentTimeMillis() - lastActivityMs > inactivityTimeoutMs)
                {
                    setState(WakeLockManager.INACTIVITY);
                    screenDimmed = true;
                }
            }
        }
        
        return screenDimmed;
    }
}
