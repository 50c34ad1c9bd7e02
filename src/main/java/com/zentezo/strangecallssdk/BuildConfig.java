package com.zentezo.strangecallssdk;

public final class BuildConfig {
}
