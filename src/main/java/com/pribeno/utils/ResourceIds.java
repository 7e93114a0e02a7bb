package com.pribeno.utils;

/**
 * Every field is static final. Those set to a constant at declaration are inlined by javac into
 * the classes that read them, so changing such a value needs those readers recompiled. Fields
 * assigned in static blocks are read at run time instead.
 */
public final class ResourceIds {

  /**
   * The type Layout ids.
   */
  public static final class Layout {

    /**
     * The Abc action bar title item.
     */
    public static final int abc_action_bar_title_item = 2131427353;
    /**
     * The Abc action bar up container.
     */
    public static final int abc_action_bar_up_container = 2131427354;
    /**
     * The Abc action bar view list nav layout.
     */
    public static final int abc_action_bar_view_list_nav_layout = 2131427355;
    /**
     * The Abc action menu item layout.
     */
    public static final int abc_action_menu_item_layout = 2131427356;
    /**
     * The Abc action menu layout.
     */
    public static final int abc_action_menu_layout = 2131427357;
    /**
     * The Abc action mode bar.
     */
    public static final int abc_action_mode_bar = 2131427358;
    /**
     * The Abc action mode close item material.
     */
    public static final int abc_action_mode_close_item_material = 2131427359;
    /**
     * The Abc activity chooser view.
     */
    public static final int abc_activity_chooser_view = 2131427360;
    /**
     * The Abc activity chooser view list item.
     */
    public static final int abc_activity_chooser_view_list_item = 2131427361;
    /**
     * The Abc alert dialog button bar material.
     */
    public static final int abc_alert_dialog_button_bar_material = 2131427362;
    /**
     * The Abc alert dialog material.
     */
    public static final int abc_alert_dialog_material = 2131427363;
    /**
     * The Abc alert dialog title material.
     */
    public static final int abc_alert_dialog_title_material = 2131427364;
    /**
     * The Abc dialog title material.
     */
    public static final int abc_dialog_title_material = 2131427365;
    /**
     * The Abc expanded menu layout.
     */
    public static final int abc_expanded_menu_layout = 2131427366;
    /**
     * The Abc list menu item checkbox.
     */
    public static final int abc_list_menu_item_checkbox = 2131427367;
    /**
     * The Abc list menu item icon.
     */
    public static final int abc_list_menu_item_icon = 2131427368;
    /**
     * The Abc list menu item layout.
     */
    public static final int abc_list_menu_item_layout = 2131427369;
    /**
     * The Abc list menu item radio.
     */
    public static final int abc_list_menu_item_radio = 2131427370;
    /**
     * The Abc popup menu header item layout.
     */
    public static final int abc_popup_menu_header_item_layout = 2131427371;
    /**
     * The Abc popup menu item layout.
     */
    public static final int abc_popup_menu_item_layout = 2131427372;
    /**
     * The Abc screen content include.
     */
    public static final int abc_screen_content_include = 2131427373;
    /**
     * The Abc screen simple.
     */
    public static final int abc_screen_simple = 2131427374;
    /**
     * The Abc screen simple overlay action mode.
     */
    public static final int abc_screen_simple_overlay_action_mode = 2131427375;
    /**
     * The Abc screen toolbar.
     */
    public static final int abc_screen_toolbar = 2131427376;
    /**
     * The Abc search dropdown item icons 2line.
     */
    public static final int abc_search_dropdown_item_icons_2line = 2131427377;
    /**
     * The Abc search view.
     */
    public static final int abc_search_view = 2131427378;
    /**
     * The Abc select dialog material.
     */
    public static final int abc_select_dialog_material = 2131427379;
    /**
     * The Apnxt s 1 t 1.
     */
    public static final int apnxt_s1t1 = 2131427392;
    /**
     * The Apnxt s 1 t 1 item.
     */
    public static final int apnxt_s1t1_item = 2131427393;
    /**
     * The Apnxt s 1 t 2.
     */
    public static final int apnxt_s1t2 = 2131427394;
    /**
     * The Apnxt s 1 t 2 item.
     */
    public static final int apnxt_s1t2_item = 2131427395;
    /**
     * The Apnxt s 1 t 3.
     */
    public static final int apnxt_s1t3 = 2131427396;
    /**
     * The Apnxt s 1 t 3 item.
     */
    public static final int apnxt_s1t3_item = 2131427397;
    /**
     * The Apnxt s 2 t 1.
     */
    public static final int apnxt_s2t1 = 2131427398;
    /**
     * The Apnxt s 3 t 1.
     */
    public static final int apnxt_s3t1 = 2131427399;
    /**
     * The Apnxt s 3 t 2.
     */
    public static final int apnxt_s3t2 = 2131427400;
    /**
     * The Apnxt s 3 t 2 item.
     */
    public static final int apnxt_s3t2_item = 2131427401;
    /**
     * The Apnxt video activity.
     */
    public static final int apnxt_video_activity = 2131427402;
    /**
     * The Exo playback control view.
     */
    public static final int exo_playback_control_view = 2131427449;
    /**
     * The Exo simple player view.
     */
    public static final int exo_simple_player_view = 2131427450;
    /**
     * The Mopub native ad.
     */
    public static final int mopub_native_ad;
    /**
     * The Notification action.
     */
    public static final int notification_action = 2131427511;
    /**
     * The Notification action tombstone.
     */
    public static final int notification_action_tombstone = 2131427512;
    /**
     * The Notification media action.
     */
    public static final int notification_media_action = 2131427513;
    /**
     * The Notification media cancel action.
     */
    public static final int notification_media_cancel_action = 2131427514;
    /**
     * The Notification template big media.
     */
    public static final int notification_template_big_media = 2131427515;
    /**
     * The Notification template big media custom.
     */
    public static final int notification_template_big_media_custom = 2131427516;
    /**
     * The Notification template big media narrow.
     */
    public static final int notification_template_big_media_narrow = 2131427517;
    /**
     * The Notification template big media narrow custom.
     */
    public static final int notification_template_big_media_narrow_custom = 2131427518;
    /**
     * The Notification template custom big.
     */
    public static final int notification_template_custom_big = 2131427519;
    /**
     * The Notification template icon group.
     */
    public static final int notification_template_icon_group = 2131427520;
    /**
     * The Notification template lines media.
     */
    public static final int notification_template_lines_media = 2131427521;
    /**
     * The Notification template media.
     */
    public static final int notification_template_media = 2131427522;
    /**
     * The Notification template media custom.
     */
    public static final int notification_template_media_custom = 2131427523;
    /**
     * The Notification template part chronometer.
     */
    public static final int notification_template_part_chronometer = 2131427524;
    /**
     * The Notification template part time.
     */
    public static final int notification_template_part_time = 2131427525;
    /**
     * The Select dialog item material.
     */
    public static final int select_dialog_item_material = 2131427542;
    /**
     * The Select dialog multichoice material.
     */
    public static final int select_dialog_multichoice_material = 2131427543;
    /**
     * The Select dialog singlechoice material.
     */
    public static final int select_dialog_singlechoice_material = 2131427544;
    /**
     * The Support simple spinner dropdown item.
     */
    public static final int support_simple_spinner_dropdown_item = 2131427545;
    /**
     * The View loading.
     */
    public static final int view_loading = 2131427559;

    static {
      // mopub_native_ad is a blank final assigned here, not at its declaration, so it is not a
      // compile-time constant. Readers load it at run time, which initializes Layout, and it
      // cannot serve as a switch case label. It must be assigned exactly once, or compilation
      // fails.
      mopub_native_ad = 2131427503;
    }
  }

  /**
   * The type Id ids.
   */
  public static final class Id {

    /**
     * The Action 0 .
     */
    public static final int action0 = 2131296262;
    /**
     * The Action bar .
     */
    public static final int action_bar = 2131296264;
    /**
     * The Action bar activity content .
     */
    public static final int action_bar_activity_content = 2131296265;
    /**
     * The Action bar container .
     */
    public static final int action_bar_container = 2131296266;
    /**
     * The Action bar root .
     */
    public static final int action_bar_root = 2131296267;
    /**
     * The Action bar spinner .
     */
    public static final int action_bar_spinner = 2131296268;
    /**
     * The Action bar subtitle .
     */
    public static final int action_bar_subtitle = 2131296269;
    /**
     * The Action bar title .
     */
    public static final int action_bar_title = 2131296270;
    /**
     * The Action container .
     */
    public static final int action_container = 2131296272;
    /**
     * The Action context bar .
     */
    public static final int action_context_bar = 2131296273;
    /**
     * The Action divider .
     */
    public static final int action_divider = 2131296274;
    /**
     * The Action image .
     */
    public static final int action_image = 2131296275;
    /**
     * The Action menu divider .
     */
    public static final int action_menu_divider = 2131296276;
    /**
     * The Action menu presenter .
     */
    public static final int action_menu_presenter = 2131296277;
    /**
     * The Action mode bar .
     */
    public static final int action_mode_bar = 2131296278;
    /**
     * The Action mode bar stub .
     */
    public static final int action_mode_bar_stub = 2131296279;
    /**
     * The Action mode close button .
     */
    public static final int action_mode_close_button = 2131296280;
    /**
     * The Action text .
     */
    public static final int action_text = 2131296282;
    /**
     * The Actions .
     */
    public static final int actions = 2131296284;
    /**
     * The Activity chooser view content .
     */
    public static final int activity_chooser_view_content = 2131296285;
    /**
     * The Ad choice container .
     */
    public static final int ad_choice_container = 2131296290;
    /**
     * The Add .
     */
    public static final int add = 2131296302;
    /**
     * The Adjust height .
     */
    public static final int adjust_height = 2131296303;
    /**
     * The Adjust width .
     */
    public static final int adjust_width = 2131296304;
    /**
     * The Alert title.
     */
    public static final int alertTitle = 2131296312;
    /**
     * The Always.
     */
    public static final int always = 2131296314;
    /**
     * The Async.
     */
    public static final int async = 2131296342;
    /**
     * The Auto.
     */
    public static final int auto = 2131296343;
    /**
     * The Background image .
     */
    public static final int background_image = 2131296346;
    /**
     * The Beginning .
     */
    public static final int beginning = 2131296352;
    /**
     * The Blocking.
     */
    public static final int blocking = 2131296353;
    /**
     * The Bottom.
     */
    public static final int bottom = 2131296365;
    /**
     * The Button.
     */
    public static final int button = 2131296388;
    /**
     * The Button panel.
     */
    public static final int buttonPanel = 2131296389;
    /**
     * The Cancel action .
     */
    public static final int cancel_action = 2131296390;
    /**
     * The Checkbox.
     */
    public static final int checkbox = 2131296408;
    /**
     * The Chrome floating circles.
     */
    public static final int chrome_floating_circles = 2131296411;
    /**
     * The Chronometer.
     */
    public static final int chronometer = 2131296412;
    /**
     * The Circle.
     */
    public static final int circle = 2131296413;
    /**
     * The Click .
     */
    public static final int click = 2131296416;
    /**
     * The Click txt .
     */
    public static final int click_txt = 2131296417;
    /**
     * The Close .
     */
    public static final int close = 2131296420;
    /**
     * The Collapse action view.
     */
    public static final int collapseActionView = 2131296422;
    /**
     * The Content panel.
     */
    public static final int contentPanel = 2131296436;
    /**
     * The Cover info .
     */
    public static final int cover_info = 2131296449;
    /**
     * The Custom.
     */
    public static final int custom = 2131296451;
    /**
     * The Custom panel.
     */
    public static final int customPanel = 2131296452;
    /**
     * The Dark.
     */
    public static final int dark = 2131296457;
    /**
     * The Decor content parent.
     */
    public static final int decor_content_parent = 2131296461;
    /**
     * The Default activity button.
     */
    public static final int default_activity_button = 2131296462;
    /**
     * The Desc .
     */
    public static final int desc = 2131296463;
    /**
     * The Description .
     */
    public static final int description = 2131296464;
    /**
     * The Disable home.
     */
    public static final int disableHome = 2131296474;
    /**
     * The Edit query.
     */
    public static final int edit_query = 2131296481;
    /**
     * The End.
     */
    public static final int end = 2131296485;
    /**
     * The End padder.
     */
    public static final int end_padder = 2131296486;
    /**
     * The Exo artwork.
     */
    public static final int exo_artwork = 2131296490;
    /**
     * The Exo content frame.
     */
    public static final int exo_content_frame = 2131296491;
    /**
     * The Exo controller placeholder.
     */
    public static final int exo_controller_placeholder = 2131296492;
    /**
     * The Exo duration.
     */
    public static final int exo_duration = 2131296493;
    /**
     * The Exo ffwd.
     */
    public static final int exo_ffwd = 2131296494;
    /**
     * The Exo next.
     */
    public static final int exo_next = 2131296495;
    /**
     * The Exo overlay.
     */
    public static final int exo_overlay = 2131296496;
    /**
     * The Exo pause.
     */
    public static final int exo_pause = 2131296497;
    /**
     * The Exo play.
     */
    public static final int exo_play = 2131296498;
    /**
     * The Exo position.
     */
    public static final int exo_position = 2131296499;
    /**
     * The Exo prev.
     */
    public static final int exo_prev = 2131296500;
    /**
     * The Exo progress.
     */
    public static final int exo_progress = 2131296501;
    /**
     * The Exo rew.
     */
    public static final int exo_rew = 2131296502;
    /**
     * The Exo shutter.
     */
    public static final int exo_shutter = 2131296503;
    /**
     * The Exo subtitles.
     */
    public static final int exo_subtitles = 2131296504;
    /**
     * The Expand activities button.
     */
    public static final int expand_activities_button = 2131296505;
    /**
     * The Expanded menu.
     */
    public static final int expanded_menu = 2131296506;
    /**
     * The Extra .
     */
    public static final int extra = 2131296507;
    /**
     * The Fill.
     */
    public static final int fill = 2131296509;
    /**
     * The Fit.
     */
    public static final int fit = 2131296512;
    /**
     * The Fixed height.
     */
    public static final int fixed_height = 2131296514;
    /**
     * The Fixed width.
     */
    public static final int fixed_width = 2131296515;
    /**
     * The Folding circles.
     */
    public static final int folding_circles = 2131296516;
    /**
     * The Forever.
     */
    public static final int forever = 2131296517;
    /**
     * The Google music dices.
     */
    public static final int google_music_dices = 2131296525;
    /**
     * The Google progress.
     */
    public static final int google_progress = 2131296526;
    /**
     * The Header info .
     */
    public static final int header_info = 2131296534;
    /**
     * The Home.
     */
    public static final int home = 2131296541;
    /**
     * The Home as up.
     */
    public static final int homeAsUp = 2131296542;
    /**
     * The Icon.
     */
    public static final int icon = 2131296548;
    /**
     * The Icon group.
     */
    public static final int icon_group = 2131296554;
    /**
     * The Icon only.
     */
    public static final int icon_only = 2131296555;
    /**
     * The If room.
     */
    public static final int ifRoom = 2131296556;
    /**
     * The Image.
     */
    public static final int image = 2131296557;
    /**
     * The Info .
     */
    public static final int info = 2131296559;
    /**
     * The Install.
     */
    public static final int install = 2131296561;
    /**
     * The Italic.
     */
    public static final int italic = 2131296562;
    /**
     * The Item 1 .
     */
    public static final int item1 = 2131296563;
    /**
     * The Item 2 .
     */
    public static final int item2 = 2131296564;
    /**
     * The Item 3 .
     */
    public static final int item3 = 2131296565;
    /**
     * The Item relative layout .
     */
    public static final int itemRelativeLayout = 2131296566;
    /**
     * The Item touch helper previous elevation .
     */
    public static final int item_touch_helper_previous_elevation = 2131296571;
    /**
     * The Light.
     */
    public static final int light = 2131296587;
    /**
     * The Line 1 .
     */
    public static final int line1 = 2131296589;
    /**
     * The Line 3 .
     */
    public static final int line3 = 2131296590;
    /**
     * The Linear layout .
     */
    public static final int linearLayout = 2131296592;
    /**
     * The List mode.
     */
    public static final int listMode = 2131296594;
    /**
     * The List item .
     */
    public static final int list_item = 2131296595;
    /**
     * The Little play button .
     */
    public static final int little_play_button = 2131296596;
    /**
     * The Ll .
     */
    public static final int ll = 2131296597;
    /**
     * The Loader.
     */
    public static final int loader = 2131296598;
    /**
     * The Lowercase .
     */
    public static final int lowercase = 2131296606;
    /**
     * The Media .
     */
    public static final int media = 2131296618;
    /**
     * The Media actions .
     */
    public static final int media_actions = 2131296619;
    /**
     * The Media view .
     */
    public static final int media_view = 2131296621;
    /**
     * The Middle.
     */
    public static final int middle = 2131296627;
    /**
     * The Multiply.
     */
    public static final int multiply = 2131296630;
    /**
     * The Native cta.
     */
    public static final int native_cta;
    /**
     * The Native icon image.
     */
    public static final int native_icon_image;
    /**
     * The Native main image.
     */
    public static final int native_main_image;
    /**
     * The Native privacy information icon image.
     */
    public static final int native_privacy_information_icon_image;
    /**
     * The Native text.
     */
    public static final int native_text;
    /**
     * The Native title.
     */
    public static final int native_title;
    /**
     * The Never.
     */
    public static final int never = 2131296645;
    /**
     * The Nexus rotation cross .
     */
    public static final int nexus_rotation_cross = 2131296647;
    /**
     * The None.
     */
    public static final int none = 2131296648;
    /**
     * The Normal.
     */
    public static final int normal = 2131296649;
    /**
     * The Notification background .
     */
    public static final int notification_background = 2131296651;
    /**
     * The Notification main column .
     */
    public static final int notification_main_column = 2131296656;
    /**
     * The Notification main column container .
     */
    public static final int notification_main_column_container = 2131296657;
    /**
     * The Parent panel.
     */
    public static final int parentPanel = 2131296667;
    /**
     * The Play button .
     */
    public static final int playButton = 2131296670;
    /**
     * The Play game text view .
     */
    public static final int playGameTextView = 2131296671;
    /**
     * The Play icon .
     */
    public static final int play_icon = 2131296672;
    /**
     * The Privacy .
     */
    public static final int privacy = 2131296674;
    /**
     * The Progress circular.
     */
    public static final int progress_circular = 2131296677;
    /**
     * The Progress horizontal.
     */
    public static final int progress_horizontal = 2131296678;
    /**
     * The Radio.
     */
    public static final int radio = 2131296685;
    /**
     * The Rating .
     */
    public static final int rating = 2131296692;
    /**
     * The Rating bar .
     */
    public static final int ratingBar = 2131296693;
    /**
     * The Right icon .
     */
    public static final int right_icon = 2131296702;
    /**
     * The Right side .
     */
    public static final int right_side = 2131296703;
    /**
     * The Screen.
     */
    public static final int screen = 2131296714;
    /**
     * The Scroll indicator down.
     */
    public static final int scrollIndicatorDown = 2131296717;
    /**
     * The Scroll indicator up .
     */
    public static final int scrollIndicatorUp = 2131296718;
    /**
     * The Scroll view.
     */
    public static final int scrollView = 2131296719;
    /**
     * The Search badge.
     */
    public static final int search_badge = 2131296721;
    /**
     * The Search bar.
     */
    public static final int search_bar = 2131296722;
    /**
     * The Search button.
     */
    public static final int search_button = 2131296723;
    /**
     * The Search close btn.
     */
    public static final int search_close_btn = 2131296724;
    /**
     * The Search edit frame.
     */
    public static final int search_edit_frame = 2131296725;
    /**
     * The Search go btn.
     */
    public static final int search_go_btn = 2131296726;
    /**
     * The Search mag icon.
     */
    public static final int search_mag_icon = 2131296727;
    /**
     * The Search plate.
     */
    public static final int search_plate = 2131296728;
    /**
     * The Search src text.
     */
    public static final int search_src_text = 2131296729;
    /**
     * The Search voice btn.
     */
    public static final int search_voice_btn = 2131296730;
    /**
     * The Second tile .
     */
    public static final int secondTile = 2131296731;
    /**
     * The Select dialog listview.
     */
    public static final int select_dialog_listview = 2131296736;
    /**
     * The Shortcut.
     */
    public static final int shortcut = 2131296743;
    /**
     * The Show custom.
     */
    public static final int showCustom = 2131296744;
    /**
     * The Show home.
     */
    public static final int showHome = 2131296745;
    /**
     * The Show title.
     */
    public static final int showTitle = 2131296746;
    /**
     * The Spacer.
     */
    public static final int spacer = 2131296757;
    /**
     * The Split action bar.
     */
    public static final int split_action_bar = 2131296762;
    /**
     * The Sponsored label .
     */
    public static final int sponsored_label = 2131296763;
    /**
     * The Src atop.
     */
    public static final int src_atop = 2131296767;
    /**
     * The Src in.
     */
    public static final int src_in = 2131296768;
    /**
     * The Src over.
     */
    public static final int src_over = 2131296769;
    /**
     * The Standard.
     */
    public static final int standard = 2131296772;
    /**
     * The Status bar latest event content.
     */
    public static final int status_bar_latest_event_content = 2131296780;
    /**
     * The Submenuarrow.
     */
    public static final int submenuarrow = 2131296783;
    /**
     * The Submit area.
     */
    public static final int submit_area = 2131296784;
    /**
     * The Surface view.
     */
    public static final int surface_view = 2131296785;
    /**
     * The Tab mode.
     */
    public static final int tabMode = 2131296788;
    /**
     * The Text.
     */
    public static final int text = 2131296793;
    /**
     * The Text 2 .
     */
    public static final int text2 = 2131296794;
    /**
     * The Text spacer no buttons.
     */
    public static final int textSpacerNoButtons = 2131296795;
    /**
     * The Text spacer no title.
     */
    public static final int textSpacerNoTitle = 2131296796;
    /**
     * The Texture view.
     */
    public static final int texture_view = 2131296804;
    /**
     * The Time .
     */
    public static final int time = 2131296805;
    /**
     * The Timer .
     */
    public static final int timer = 2131296807;
    /**
     * The Title.
     */
    public static final int title = 2131296809;
    /**
     * The Title divider no custom.
     */
    public static final int titleDividerNoCustom = 2131296810;
    /**
     * The Title template.
     */
    public static final int title_template = 2131296811;
    /**
     * The Top.
     */
    public static final int top = 2131296816;
    /**
     * The Top panel.
     */
    public static final int topPanel = 2131296817;
    /**
     * The Up.
     */
    public static final int up = 2131296844;
    /**
     * The Uppercase .
     */
    public static final int uppercase = 2131296845;
    /**
     * The Use logo.
     */
    public static final int useLogo = 2131296846;
    /**
     * The V view .
     */
    public static final int v_view = 2131296847;
    /**
     * The View.
     */
    public static final int view = 2131296852;
    /**
     * The Wide.
     */
    public static final int wide = 2131296861;
    /**
     * The With text.
     */
    public static final int withText = 2131296862;
    /**
     * The Wrap content.
     */
    public static final int wrap_content = 2131296864;

    static {
      // The six native_* fields follow the same rule. Each must be assigned exactly once in this
      // block, and none of them is inlined into readers or usable as a case label.
      native_cta = 2131296635;
      native_icon_image = 2131296636;
      native_main_image = 2131296637;
      native_privacy_information_icon_image = 2131296638;
      native_text = 2131296639;
      native_title = 2131296640;
    }
  }
}
