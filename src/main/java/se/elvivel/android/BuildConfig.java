package se.elvivel.android;

public final class BuildConfig {
}
