package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the parts of a meeting an end-to-end key is for. Its native meeting core can't be had here.
 */
public enum EnumComponentType {
    EnumComponentType_Def, EnumComponentType_Chat, EnumComponentType_FT, EnumComponentType_AUDIO,
    EnumComponentType_VIDEO, EnumComponentType_AS
}
