package money.etlwallpaper.com;

/**
 * One linked app: its name and its link, a package name or a web address.
 */
public class AppLinkItem
{
    private String name;
    private String link;

    public AppLinkItem(String name, String link)
    {
        this.name = name;
        this.link = link;
    }

    public String getName()
    {
        return name;
    }

    public String getLink()
    {
        return link;
    }
}
