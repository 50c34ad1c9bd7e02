/*
 * Names the content authority, table URIs and column names of the contact provider, plus the
 * numeric peer types that presence entries carry. ContactProvider builds its URI matcher from the
 * same authority and can replace it through setAuthority, so the matcher and the URIs here agree
 * only while both are built from one value.
 */
package com.huawei.rcs.contact;

import android.net.Uri;

public class ContactConsts {

    /**
     * Package-private and not final so ContactProvider.setAuthority can overwrite it; each nested
     * class below reads it once, when that class is first initialized, so the authority must be
     * set before any CONTENT_URI is touched or that URI keeps the old value.
     */
    static String authority = "org.gsma.joyn.contact";

    /**
     * Values are long; CapqUtil compares a presence entry's type with TYPE_PASSIVE to decide
     * whether that entry's note and online status are used.
     */
    public static final class PresPeerType {
        public final static long TYPE_UNKNWON = 0;

        public final static long TYPE_ACTIVE = 1;

        public final static long TYPE_PASSIVE = 2;

        public final static long TYPE_INDIRECT = 3;

        public final static long TYPE_DOUBLE = 4;
    }

    public static class MyInfo {

        public static final String ID = "_id";

        public static final String SIP_NUMBER = "sip_number";

        public static final String ICON_PATH = "iconPath";

        public static final String NICK_NAME = "nickName";

        public static final String NOTE = "note";

        public static final String HDICON_PATH = "HDIconPath";

        public static final String STATUS = "status";

        public static final String HOME_PAGE = "homePage";

        public static final String SOCIAL_NETWORK = "socialNetwork";

        /**
         * Evaluated during MyInfo's class initialization, which reading a String constant such as
         * ID does not trigger, because those are compile-time constants.
         */
        private static final Uri baseUri = Uri.parse("content://" + authority);

        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "myinfo");
    }
    
    public static class Presence {

        public static final String ID = "_id";

        public static final String SIP_NUMBER = "sip_number";

        public static final String NUMBER_SUFFIX = "only_number";

        public static final String NICK_NAME = "nickName";

        public static final String NOTE = "note";

        public static final String HDICON_PATH = "HDIconPath";

        public static final String HOME_PAGE = "homePage";

        public static final String SOCIAL_NETWORK = "socialNetwork";

        public static final String RELATION = "relation";

        public static final String USER_TYPE = "userType";

        public static final String READ = "bRead";

        public static final String ICON_PATH = "iconPath";

        public static final String DEVICE_TYPE = "ideviceType";

        public static final String GROUP = "sGroup";

        private static final Uri baseUri = Uri.parse("content://" + authority);

        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "presence");
    }

    public static class Capability {

        public static final String SIP_NUMBER = "sip_number";

        public static final String ID = "_id";

        public static final String NUMBER_SUFFIX = "only_number";

        public static final String IS_SUPPPORT_IM = "bIsSuptIm";

        public static final String IS_SUPPORT_SP = "bIsSuptSp";

        public static final String IS_SUPPORT_VC = "bIsSuptVc";

        public static final String IS_SUPPORT_NAB = "bIsSuptNab";

        public static final String IS_SUPPORT_AS = "bIsSuptAc";

        public static final String IS_SUPPORT_VS = "bIsSuptVs";

        public static final String IS_SUPPORT_FT = "bIsSuptFt";

        public static final String IS_SUPPORT_IS = "bIsSuptIs";

        public static final String IS_SUPPORT_MT = "bIsSuptMt";

        public static final String IS_SUPPORT_CS = "bIsSuptCs";

        public static final String IS_SUPPORT_PS = "bIsSuptPs";

        public static final String IS_SUPPORT_DP = "bIsSuptDp";

        public static final String IS_SUPPORT_LS = "bIsSuptLs";

        public static final String RCS_TYPE = "iRCSType";

        public static final String STATUS = "iActiveStatus";

        private static final Uri baseUri = Uri.parse("content://" + authority);

        public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "capability");

    }
}
