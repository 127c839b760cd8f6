/*
 * Backend stand-in for this project, not the real server: communities, channels, posts, comments,
 * competitions, stories, stickers, AI personas.
 */
package stubs.server;

final class SocialRoutes {
    private final StubServer srv;
    SocialRoutes(StubServer srv) { this.srv = srv; }
    void register() { }
}
