package se.elvivel.librarynetwork;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
