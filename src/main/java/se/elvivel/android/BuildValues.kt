/*
 * Derives the build name string from a fixed BuildType constant.
 */
package se.elvivel.android

object BuildValues {

    /**
     * The when has one branch per enum constant, so adding a BuildType constant requires adding a
     * branch here.
     */
    val buildName: String = when (BuildType.Supertext) {
        BuildType.Supertext -> "Supertext"
    }

}
