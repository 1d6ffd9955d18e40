/*
 * Holds one shared set of banner and logo settings plus values read from the Configuration.json
 * asset. Most getters load lazily: a field still at null, NOT_SET or 300 is filled on first read
 * from SharedPreferences through SharedPrefsHelper, or from a built-in default, and setters change
 * only memory until saveSettings writes them back. The logo Uri and the logo bitmaps work
 * differently: their setters persist at once, the Uri in preferences and the bitmaps as PNG files
 * through ImageHelpers. getInstance has to be given a context before anything touches preferences
 * or files.
 */
package com.renvenix.pre_edits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.renvenix.pre_edits.Helpers.ImageHelpers;
import com.renvenix.pre_edits.Helpers.JSONLoader;
import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

    public enum TextAlignment {
        NOT_SET,
        CENTER,
        LEFT,
        RIGHT,
    }

    // Config file stuff
    public String supportEmailAddress;
    public double bannerHeightAsPercentageOfFrameHeight;
    public String configURL;

    /**
     * The single shared instance, created by the first getInstance call and kept for the life of
     * the process.
     */
    private static Settings instance = null;

    /**
     * Replaced on each getInstance call with a non-null context; used to read the asset and the
     * logo PNG files.
     */
    public  Context mContext;

    //region key names for shared preferences
    private final String topBannerKey = "JSATopRowTextKey";
    private final String bottomBannerKey = "JSABottomRowTextKey";
    /**
     * The two logo keys are file names for PNGs in the imageDir directory of ImageHelpers, not
     * preference keys.
     */
    private final String logoImageKey = "JSALogoImageKey";
    private final String logoImageThumbNailKey = "JSALogoImageThumbNailKey";
    private final String logoOpacityKey = "JSLogoOpacityKey";
    private final String logoImageUri = "logoImageUri";
    private final String solidBackgroundTopKey = "JSSolidBackgroundTopKey";
    private final String solidBackgroundBottomKey = "JSSolidBackgroundBottomKey";
    private final String topBannerAlignmentKey = "JSTopBannerAlignmentKey";
    private final String bottomBannerAlignmentKey = "JSBottomBannerAlignmentKey";
    private final String imageFrameKey = "JSImageFrame";
    private final String imageUriKey = "JSImageUri";
    private final String showTwoShutterKey = "JSShowOnlyOneButton";
    private final String saveOriginalKey = "JSSaveOriginal";
    private final String topBannerPurchasedKey = "JSTopBannerPurchasedKey";

    //endregion

    //region Local variables

    private String topBarText;
    private String bottomBarText;
    private Bitmap logoImage;
    private Uri bitmapUri;
    private Bitmap logoImageThumbNail;
    /**
     * NOT_SET means not yet loaded; the alignment getters read preferences only while the field
     * holds it.
     */
    private TextAlignment topBarAlignment = TextAlignment.NOT_SET;
    private TextAlignment bottomBarAlignment = TextAlignment.NOT_SET;
    private Color topBarColour;
    private Color bottomBarColour;
    // 300 marks an opacity that has not been loaded from the preferences yet
    private int topBarOpacity = 300;
    private int bottomBarOpacity = 300;
    private int logoOpacity = 300;
    /**
     * Both public flags are filled only by loadConfigSettings, which runs on each getInstance call
     * with a context, so unsaved changes to them are replaced by the stored values at that point.
     */
    public boolean showTwoShutterButtons;
    public boolean saveOriginal;

    private SharedPrefsHelper mPrefsHelper;


    //endregion

    //region Purchase state
    public boolean topBannerPurchased()
    {
        // Read from preferences on every call with no cached copy; setTopBannerPurchased writes
        // straight through and needs no saveSettings.
        return prefsHelper().getBooleanForPrefsKey(topBannerPurchasedKey, false);
    }

    public void setTopBannerPurchased(Boolean purchased)
    {
        prefsHelper().setPrefBooleanForKey(purchased, topBannerPurchasedKey);
    }

    //endregion

    //region getters and setters

    public String getTopBarText()
    {
        // Preferences are consulted only while the field is null; if the key is absent the default
        // below is used and kept, so a later saveSettings stores it.
        if (topBarText == null)
        {
            if (prefsHelper().containsKey(topBannerKey))
                topBarText = prefsHelper().getStringForPrefsKey(topBannerKey);
        }

        if (topBarText == null)
            topBarText = "www.photo-banner.example";

        return topBarText;
    }

    public void setTopBarText(String topRowText)
    {
        // Setters change only the field; nothing reaches preferences until saveSettings runs.
        this.topBarText = topRowText;
    }

    public String getBottomBarText()
    {
        if (bottomBarText == null)
        {
            if (prefsHelper().containsKey(bottomBannerKey))
                bottomBarText = prefsHelper().getStringForPrefsKey(bottomBannerKey);
        }

        if (bottomBarText == null)
            bottomBarText = "⬅️ Tap settings to get started";

        return bottomBarText;
    }

    public void setBottomBarText(String bottomRowText)
    {
        this.bottomBarText = bottomRowText;
    }

    public TextAlignment getTopBarAlignment()
    {

        if (topBarAlignment == TextAlignment.NOT_SET)
        {
            // The stored int must be a TextAlignment ordinal from 0 to 3, or the array lookup
            // throws.
            int alignment = prefsHelper().getIntForPrefsKey(topBannerAlignmentKey, TextAlignment.CENTER.ordinal());
            topBarAlignment = TextAlignment.values()[alignment];
        }

        // Reached when the stored int is 0, the NOT_SET ordinal: a stored 0 yields NOT_SET, which
        // becomes CENTER here.
        if (topBarAlignment == TextAlignment.NOT_SET)
        {
            topBarAlignment = TextAlignment.CENTER;
        }

        return topBarAlignment;
    }

    public void setTopBarAlignment(TextAlignment topBarAlignment) {
        this.topBarAlignment = topBarAlignment;
    }

    /**
     * Same as getTopBarAlignment.
     */
    public TextAlignment getBottomBarAlignment()
    {
        if (bottomBarAlignment == TextAlignment.NOT_SET)
        {
            int alignment = prefsHelper().getIntForPrefsKey(bottomBannerAlignmentKey, TextAlignment.CENTER.ordinal());
            bottomBarAlignment = TextAlignment.values()[alignment];
        }

        if (bottomBarAlignment == TextAlignment.NOT_SET)
        {
            bottomBarAlignment = TextAlignment.CENTER;
        }

        return bottomBarAlignment;
    }

    public void setBottomBarAlignment(TextAlignment bottomBarAlignment) {
        this.bottomBarAlignment = bottomBarAlignment;
    }

    public int getTopBarOpacity() {
        // A missing key gives 255; setting 300 through setTopBarOpacity makes the next read reload
        // from preferences and drop the set value.
        if (topBarOpacity == 300)
            topBarOpacity = prefsHelper().getIntForPrefsKey(solidBackgroundTopKey, 255);

        return topBarOpacity;
    }

    public void setTopBarOpacity(int topBarOpacity) {
        this.topBarOpacity = topBarOpacity;
    }

    public int getBottomBarOpacity() {
        if (bottomBarOpacity == 300)
            bottomBarOpacity = prefsHelper().getIntForPrefsKey(solidBackgroundBottomKey, 255);

        return bottomBarOpacity;
    }

    public void setBottomBarOpacity(int bottomBarOpacity) {
        this.bottomBarOpacity = bottomBarOpacity;
    }

    /**
     * Colours are plain fields: never loaded, never saved, and null until a setter runs.
     */
    public Color getTopBarColour()
    {
        return topBarColour;
    }

    public void setTopBarColour(Color topBarColour) {
        this.topBarColour = topBarColour;
    }

    public Color getBottomBarColour() {
        return bottomBarColour;
    }

    public void setBottomBarColour(Color bottomBarColour) {
        this.bottomBarColour = bottomBarColour;
    }

    public void setLogoImageUri(Uri img)
    {
        if (img == null)
        {
            // It being set to nil means clear the local variable as well as the preferences, basically
            // restoring to original default settings
            this.bitmapUri = null;
            prefsHelper().deletePrefsWithKey(logoImageUri);
        }
        else
        {
            this.bitmapUri = img;
            // Unlike most setters here, the Uri is written to preferences immediately rather than
            // by saveSettings.
            prefsHelper().setPrefStringForKey(img.toString(), logoImageUri);
        }
    }

    public Uri getLogoImageUri()
    {
        Uri localUri;
        if (this.bitmapUri == null)
        {
            // If the uri is stored in the config, get it and save it as this bitmap's uri
            // Otherwise, return null so the local default can be displayed
            String uriString = prefsHelper().getStringForPrefsKey(logoImageUri);

            if (uriString != null)
            {
                // The parsed Uri is cached, so later calls skip preferences until setLogoImageUri
                // changes it.
                this.bitmapUri = Uri.parse(uriString);
                localUri = this.bitmapUri;
            }
            else
                localUri = null;
        }
        else
            localUri = this.bitmapUri;

        return localUri;
    }

    public Bitmap getLogoImage()
    {
        // When no PNG exists loadBitmap returns null, so the field stays null and every later call
        // tries the disk again.
        if (logoImage == null)
        {
            // If needed load logo image from disk
            logoImage = ImageHelpers.loadBitmap(logoImageKey, mContext);
        }
        return logoImage;
    }

    public void setLogoImage(Bitmap img)
    {
        if (img == null)
        {
            // It being set to nil means clear the local variable as well as the preferences, basically
            // restoring to original default settings
            ImageHelpers.deleteImageCalled(logoImageKey, mContext);
            logoImage = null;
        }
        else
        {
            // The in-memory bitmap is kept whether or not the PNG write succeeds.
            this.logoImage = img;
            ImageHelpers.saveBitmap(logoImageKey, mContext, this.logoImage);
        }
    }

    public Bitmap getThumbNailLogoImage()
    {
        if (logoImageThumbNail == null)
        {
            // If needed load logo image from disk
            logoImageThumbNail = ImageHelpers.loadBitmap(logoImageThumbNailKey, mContext);
        }
        return logoImageThumbNail;
    }

    public void setThumbNailLogoImage(Bitmap img)
    {
        if (img == null)
        {
            // It being set to nil means clear the local variable as well as the preferences, basically
            // restoring to original default settings
            ImageHelpers.deleteImageCalled(logoImageThumbNailKey, mContext);
            logoImageThumbNail = null;
        }
        else
        {
            // The thumbnail is stored under its own file name; setting or clearing the full logo
            // does not touch it.
            this.logoImageThumbNail = img;
            ImageHelpers.saveBitmap(logoImageThumbNailKey, mContext, img);
        }
    }

    public int getLogoOpacity()
    {
        if (logoOpacity == 300)
            logoOpacity = prefsHelper().getIntForPrefsKey(logoOpacityKey, 255);

        return logoOpacity;
    }

    public void setLogoOpacity(int logoOpacity) {
        this.logoOpacity = logoOpacity;
    }

    //endregion

    protected Settings() {
        // Exists only to defeat instantiation.
    }

    /**
     * Returns null until mContext is non-null, so any preference-backed getter or setter called
     * before getInstance has a context throws NullPointerException.
     */
    private SharedPrefsHelper prefsHelper()
    {
        if (mPrefsHelper != null)
            return mPrefsHelper;

        // The helper is made once and keeps this first context even when later getInstance calls
        // replace mContext.
        if (mContext != null)
            this.mPrefsHelper = new SharedPrefsHelper(mContext);

        return mPrefsHelper;
    }

    public void loadConfigSettings()
    {
        //Load the configuration file
        JSONObject config = JSONLoader.loadJSONObjectFromAssetNamed("Configuration", mContext);
        // Keys are read in order and the first missing one throws, leaving that field and the ones
        // after it unchanged: without "configJSONLocation", configURL keeps its old value, null on
        // first load.
        try {
            supportEmailAddress = config.getString("supportEmail");
            bannerHeightAsPercentageOfFrameHeight = config.getDouble("bannerHeightAsPercentageOfScreenHeight");
            configURL = config.getString("configJSONLocation");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // showTwoShutterButtons defaults to true and saveOriginal to false when they were never
        // stored.
        showTwoShutterButtons = prefsHelper().getBooleanForPrefsKey(showTwoShutterKey, true);
        saveOriginal = prefsHelper().getBooleanForPrefsKey(saveOriginalKey, false);
    }

    /**
     * Writes the fields through their getters, so a field never read or set is loaded first and
     * its stored value, or the default, is written back in place of its marker. Logo images and
     * colours are not included.
     */
    public void saveSettings() {
        prefsHelper().setPrefStringForKey(getTopBarText(), topBannerKey);
        prefsHelper().setPrefStringForKey(getBottomBarText(), bottomBannerKey);
        prefsHelper().setPrefIntForKey(getTopBarAlignment().ordinal(), topBannerAlignmentKey);
        prefsHelper().setPrefIntForKey(getBottomBarAlignment().ordinal(), bottomBannerAlignmentKey);
        prefsHelper().setPrefIntForKey(getTopBarOpacity(), solidBackgroundTopKey);
        prefsHelper().setPrefIntForKey(getBottomBarOpacity(), solidBackgroundBottomKey);
        prefsHelper().setPrefIntForKey(getLogoOpacity(), logoOpacityKey);
        prefsHelper().setPrefBooleanForKey(showTwoShutterButtons, showTwoShutterKey);
        prefsHelper().setPrefBooleanForKey(saveOriginal, saveOriginalKey);
    }

    /**
     * Each call with a non-null context replaces mContext and reruns loadConfigSettings, rereading
     * the asset and both flags; a null context returns the instance unchanged, and a first call
     * with null leaves it with no context.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings();
            instance.mContext = context;
        }

        if (context != null) {
            instance.mContext = context;
            instance.loadConfigSettings();
        }

        return instance;
    }



}
