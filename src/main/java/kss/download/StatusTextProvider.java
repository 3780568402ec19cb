/*
 * Maps a numeric download status to display text.
 */
package kss.download;

public interface StatusTextProvider {
    String getStatusText(int status);
}
