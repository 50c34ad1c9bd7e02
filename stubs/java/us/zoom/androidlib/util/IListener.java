package us.zoom.androidlib.util;

/**
 * Stand-in for the Zoom meeting SDK: the base type of its listeners. Its native meeting core can't be had here.
 */
public interface IListener {
}
