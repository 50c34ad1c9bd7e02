package com.bramero.vwechat.mail.refresh;

/**
 * The farther the pull, the less the list follows the finger: the shown distance approaches
 * the screen height and never passes it.
 */
public class ResistanceDragDistanceConvert implements RecyclerRefreshLayout.IDragDistanceConverter {

    private final float maxDistance;

    public ResistanceDragDistanceConvert(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    @Override
    public float convert(float scrollDistance, float refreshDistance) {
        float limit = Math.max(maxDistance, refreshDistance);
        return limit * (1f - (float) Math.exp(-scrollDistance / limit));
    }
}
