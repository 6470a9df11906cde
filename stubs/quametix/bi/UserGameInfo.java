// Stand-in for the game's API, which is not in this repo: the player's brief; the being reads
// nothing of it.
package quametix.bi;

public class UserGameInfo {
}
