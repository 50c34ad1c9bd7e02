package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the parts of a meeting an end-to-end key is for.
 */
public enum YSXEnumComponentType {
    EnumComponentType_Def, EnumComponentType_Chat, EnumComponentType_FT, EnumComponentType_AUDIO,
    EnumComponentType_VIDEO, EnumComponentType_AS
}
