/*
 * Turns an Android SignalStrength reading into a 0–4 bar level, in two independent ways. getLevel
 * stores the reading in the shared field and then branches: for GSM it buckets the ASU value, and
 * for CDMA it combines a CDMA level and an EVDO level, each of which is the weaker of two bucketed
 * measurements. myConvertLevel ignores the field and re-maps the platform's own level onto the
 * ESignalLevel constants; it is the path SignalHelper's listener uses.
 */
package com.yang.androidaar.sigal;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import androidx.annotation.RequiresApi;

import com.yang.androidaar.sigal.SignalHelper.ESignalLevel;

public class PhoneSignalStrenth {
    
    /**
     * Set by getLevel before any private helper runs; the helpers read it, so they must not be
     * called before getLevel has stored a reading.
     */
    private SignalStrength m_SignalStrength;
    
    public int getLevel(SignalStrength signalStrength) {
        int level = 0;
        this.m_SignalStrength = signalStrength;
        if (this.m_SignalStrength.isGsm()) {
            level = this.getGsmLevel();
        }
        
        else {
            final int cdmaLevel = this.getCdmaLevel();//cdma网络基站信号
            final int evdoLevel = this.getEvdoLevel();//电信网络信号强度
            // When one network reports no signal the other decides; when both have signal the
            // weaker wins, e.g. cdma 3 and evdo 2 give 2. If both are 0 the first branch returns
            // 0.
            if (evdoLevel == 0) {
                //evdo无信号时使用cdma信号
                level = this.getCdmaLevel();
            }
            else if (cdmaLevel == 0) {
                //获取evdo信号
                level = this.getEvdoLevel();
            }
            else {
                level = evdoLevel;
                if (evdoLevel >= cdmaLevel) {
                    level = cdmaLevel;
                }
            }
            
        }
        System.out.println("tjg333::java::level:" + level);
        return level;
    }
    
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int myConvertLevel(SignalStrength signalStrength) {
        // Platform level, from 0 (none or unknown) to 4 (great), available from API 23.
        int level = signalStrength.getLevel();
        
        int strengthlevel = ESignalLevel.Greate;
        // Each platform level maps one step lower on ESignalLevel, so POOR and NONE_OR_UNKNOWN
        // both give NoneOrUnkonwn and GREAT gives Good; only a raw 5 yields Greate, and any other
        // value falls back to NoneOrUnkonwn.
        switch (level) {
            case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
            case CellSignalStrength.SIGNAL_STRENGTH_POOR:
                strengthlevel = ESignalLevel.NoneOrUnkonwn;
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
                strengthlevel = ESignalLevel.Poor;
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
                strengthlevel = ESignalLevel.Moderate;
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_GREAT:
                strengthlevel = ESignalLevel.Good;
                break;
            case 5:
                strengthlevel = ESignalLevel.Greate;
                break;
            default:
                strengthlevel = ESignalLevel.NoneOrUnkonwn;
                break;
        }
        
        return strengthlevel;
    }
    
    private int getGsmLevel() {
        final int asu = this.m_SignalStrength.getGsmSignalStrength();
        int level = 0;
        // 99 is tested alongside the lowest band, so it yields 0 as well. Example: asu 10 fails
        // the >= 12 test and passes >= 8, giving 3.
        if (asu <= 2 || asu == 99) {
            level = 0;
        }
        else if (asu >= 12) {
            level = 4;
        }
        else if (asu >= 8) {
            level = 3;
        }
        else if (asu >= 5) {
            level = 2;
        }
        else {
            level = 1;
        }
        return level;
    }
    
    private int getCdmaLevel() {
        final int cdmaDbm = this.m_SignalStrength.getCdmaDbm();
        final int cdmaEcio = this.m_SignalStrength.getCdmaEcio();
        int levelDbm = 0;
        int levelEcio = 0;
        
        if (cdmaDbm >= -75) {
            levelDbm = 4;
        }
        else if (cdmaDbm >= -85) {
            levelDbm = 3;
        }
        else if (cdmaDbm >= -95) {
            levelDbm = 2;
        }
        else if (cdmaDbm >= -100) {
            levelDbm = 1;
        }
        else {
            levelDbm = 0;
        }
        
        if (cdmaEcio >= -90) {
            levelEcio = 4;
        }
        else if (cdmaEcio >= -110) {
            levelEcio = 3;
        }
        else if (cdmaEcio >= -130) {
            levelEcio = 2;
        }
        else if (cdmaEcio >= -150) {
            levelEcio = 1;
        }
        else {
            levelEcio = 0;
        }
        
        // The weaker of the two measurements sets the level, e.g. dBm -80 gives 3 and Ec/Io -120
        // gives 2, so the result is 2.
        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }
    
    private int getEvdoLevel() {
        final int evdoDbm = this.m_SignalStrength.getEvdoDbm();
        final int evdoSnr = this.m_SignalStrength.getEvdoSnr();
        int levelEvdoDbm = 0;
        int levelEvdoSnr = 0;
        if (evdoDbm >= -65) {
            levelEvdoDbm = 4;
        }
        else if (evdoDbm >= -75) {
            levelEvdoDbm = 3;
        }
        else if (evdoDbm >= -90) {
            levelEvdoDbm = 2;
        }
        else if (evdoDbm >= -105) {
            levelEvdoDbm = 1;
        }
        else {
            levelEvdoDbm = 0;
        }
        
        if (evdoSnr >= 7) {
            levelEvdoSnr = 4;
        }
        else if (evdoSnr >= 5) {
            levelEvdoSnr = 3;
        }
        else if (evdoSnr >= 3) {
            levelEvdoSnr = 2;
        }
        else if (evdoSnr >= 1) {
            levelEvdoSnr = 1;
        }
        else {
            levelEvdoSnr = 0;
        }
        // Same weaker-of-two rule as the CDMA path: evdoDbm -70 gives 3 and SNR 4 gives 2, so the
        // result is 2.
        return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
    }
}
