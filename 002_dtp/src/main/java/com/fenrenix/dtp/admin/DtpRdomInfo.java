/*
 * Serializable holder whose final fields keep server names, port numbers, an aeTitleString and an
 * mciState value, so the admin tie can marshal arrays of it back to remote callers.
 */
package com.fenrenix.dtp.admin;

import java.io.Serializable;

public class DtpRdomInfo implements Serializable
{
        public final String[] serverNames;

        public final int[] portNumbers;

        public final String aeTitleString;

        public final int mciState;

        public DtpRdomInfo(String[] serverNames, int[] portNumbers,
                        String aeTitleString, int mciState)
        {
                this.serverNames = serverNames;
                this.portNumbers = portNumbers;
                this.aeTitleString = aeTitleString;
                this.mciState = mciState;
        }
}
