package com.twofortyfouram.locale.platform;

public final class R
{
    /**
     * Resource IDs for menu items
     */
    public static final class id
    {
        public static final int twofortyfouram_locale_menu_help = 0x7f070000;
        public static final int twofortyfouram_locale_menu_save = 0x7f070002;
        public static final int twofortyfouram_locale_menu_dontsave = 0x7f070001;
    }

    /**
     * Resource IDs for strings
     */
    public static final class string
    {
        public static final int twofortyfouram_locale_menu_help = 0x7f090007;
        public static final int twofortyfouram_locale_menu_save = 0x7f090008;
        public static final int twofortyfouram_locale_menu_dontsave = 0x7f090006;
        public static final int twofortyfouram_locale_breadcrumb_format = 0x7f090001;
        public static final int twofortyfouram_locale_breadcrumb_separator = 0x7f090002;
        
        
        public static final int twofortyfouram_locale_marketactivity_dialog_title = 0x7f090003;
        public static final int twofortyfouram_locale_marketactivity_dialog_message = 0x7f090004;
        public static final int twofortyfouram_locale_marketactivity_dialog_button_search = 0x7f090005;
        public static final int twofortyfouram_locale_application_not_available = 0x7f090000;
    }

    /**
     * Resource IDs for drawables
     */
    public static final class drawable
    {
        public static final int twofortyfouram_locale_ic_menu_help = 0x7f020165;
        
        public static final int twofortyfouram_locale_ic_menu_save = 0x7f020166;
        public static final int twofortyfouram_locale_ic_menu_dontsave = 0x7f020164;
    }

    /**
     * Resource IDs for styles and themes
     */
    public static final class style
    {
        public static final int Theme_Locale_Dialog = 0x7f0a0002;
        public static final int Theme_Locale_Dark = 0x7f0a0000;
        public static final int Theme_Locale_Light = 0x7f0a0001;
    }

    /**
     * Resource IDs for integers
     */
    public static final class integer
    {
        public static final int twofortyfouram_locale_maximum_blurb_length = 0x7f080000;
    }

    /**
     * Resource IDs for menus
     */
    public static final class menu
    {
        public static final int twofortyfouram_locale_help_save_dontsave = 0x7f0e0000;
    }
}
