package se.calroria.librarycurrentuser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
