/*
 * Holds the preview image URL and the video URL of one wallpaper.
 */
package money.etlwallpaper.com;

public class Wallpaper
{
    public String previewUrl;
    public String videoUrl;

    /**
     * Only the last two arguments are stored; the id, numeric id and category are accepted but
     * dropped.
     */
    public Wallpaper(String parseObjectId, int wallpaperId, String category, String previewUrl, String videoUrl)
    {
        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
