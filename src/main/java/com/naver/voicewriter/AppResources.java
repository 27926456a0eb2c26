/*
 * Holds the int resource identifiers used by the code in this package, with one nested class for
 * each kind of resource. The animation, id and layout groups are typed-in literals. The string,
 * color and drawable groups copy fields of the imported R class, so they follow the app's resource
 * table. Every field is a static final int, so callers may have the value compiled in and need
 * recompiling when a literal here changes.
 */
package com.naver.voicewriter;

import com.nhn.android.search.R;

public final class AppResources {
    /**
     * Animation ids. Nothing links these literals to the build, so each value must be kept equal
     * to the id the build gives the animation of the same name.
     */
    public final static class AnimResources {
        public static final int abc_fade_in = 2130968576;
        public static final int abc_fade_out = 2130968577;
        public static final int abc_grow_fade_in_from_bottom = 2130968578;
        public static final int abc_popup_enter = 2130968579;
        public static final int abc_popup_exit = 2130968580;
        public static final int abc_shrink_fade_out_from_bottom = 2130968581;
        public static final int abc_slide_in_bottom = 2130968582;
        public static final int abc_slide_in_top = 2130968583;
        public static final int abc_slide_out_bottom = 2130968584;
        public static final int abc_slide_out_top = 2130968585;
        public static final int alpha_bg_in = 2130968586;
        public static final int alpha_bg_out = 2130968587;
        public static final int alpha_enter = 2130968588;
        public static final int alpha_mic_in = 2130968589;
        public static final int alpha_mic_out = 2130968590;
        public static final int anim_in_to_out = 2130968595;
        public static final int anim_out_to_in = 2130968596;
        public static final int bottom_enter = 2130968598;
        public static final int bottom_exit = 2130968599;
        public static final int empty = 2130968611;
        public static final int mic_bg_outer_in = 2130968617;
        public static final int mic_bg_outer_out = 2130968618;
        public static final int scale_anim_rect = 2130968622;
        public static final int scale_enter = 2130968623;
        public static final int scale_exit = 2130968624;
        public static final int scale_mic_record_l = 2130968625;
        public static final int scale_mic_record_s = 2130968626;
        public static final int top_enter = 2130968633;
        public static final int top_exit = 2130968634;
        public static final int trans_text_up = 2130968635;
    }

    /**
     * View ids, under the same rule as the animation group. A value that differs from the build's
     * id makes a view lookup find nothing or the wrong view.
     */
    public final static class IdResources {
        /**
         * This first block is sorted by name, not by value, so the values carry no order that code
         * can rely on.
         */
        public static final int action0 = 2131625554;
        public static final int action_bar = 2131624133;
        public static final int action_bar_activity_content = 2131623936;
        public static final int action_bar_container = 2131624132;
        public static final int action_bar_root = 2131624128;
        public static final int action_bar_spinner = 2131623937;
        public static final int action_bar_subtitle = 2131624099;
        public static final int action_bar_title = 2131624098;
        public static final int action_context_bar = 2131624134;
        public static final int action_divider = 2131625557;
        public static final int action_menu_divider = 2131623938;
        public static final int action_menu_presenter = 2131623939;
        public static final int action_mode_bar = 2131624130;
        public static final int action_mode_bar_stub = 2131624129;
        public static final int action_mode_close_button = 2131624100;
        public static final int activity_chooser_view_content = 2131624101;
        public static final int activity_recording = 2131624181;
        public static final int alertTitle = 2131624121;
        public static final int always = 2131624073;
        public static final int beginning = 2131624062;
        public static final int buttonPanel = 2131624108;
        public static final int cancel_action = 2131625555;
        public static final int checkbox = 2131624124;
        public static final int chronometer = 2131625561;
        public static final int collapseActionView = 2131624074;
        public static final int container_background = 2131624182;
        public static final int container_extra = 2131624183;
        public static final int container_recording = 2131624184;
        public static final int contentPanel = 2131624111;
        public static final int custom = 2131624118;
        public static final int customPanel = 2131624117;
        public static final int decor_content_parent = 2131624131;
        public static final int default_activity_button = 2131624104;
        public static final int disableHome = 2131624012;
        public static final int edit_query = 2131624135;
        public static final int end = 2131624036;
        public static final int end_padder = 2131625565;
        public static final int expand_activities_button = 2131624102;
        public static final int expanded_menu = 2131624123;
        public static final int home = 2131623951;
        public static final int homeAsUp = 2131624013;
        public static final int icon = 2131624106;
        public static final int ifRoom = 2131624075;
        public static final int image = 2131624103;
        public static final int info = 2131625549;
        public static final int item_language_arrow = 2131625797;
        public static final int item_language_check = 2131625796;
        public static final int item_language_icon = 2131625794;
        public static final int item_language_text = 2131625795;
        public static final int language_container = 2131625798;
        public static final int line1 = 2131625547;
        public static final int line3 = 2131625548;
        public static final int listMode = 2131624009;
        public static final int list_item = 2131624105;
        public static final int media_actions = 2131625556;
        public static final int mic_background = 2131625802;
        public static final int mic_countdown = 2131625804;
        public static final int mic_default_bg = 2131625805;
        public static final int mic_preparing = 2131625806;
        public static final int mic_ready = 2131625807;
        public static final int mic_recording = 2131625812;
        public static final int middle = 2131624063;
        public static final int multiply = 2131624025;
        public static final int never = 2131624076;
        public static final int none = 2131624014;
        public static final int normal = 2131624010;
        public static final int parentPanel = 2131624110;
        public static final int progress_circular = 2131623991;
        public static final int progress_horizontal = 2131623992;
        public static final int progress_wheel = 2131625803;
        public static final int radio = 2131624126;
        public static final int recording_text_status = 2131625816;
        public static final int recording_text_time = 2131625817;
        public static final int rect_view_1 = 2131625800;
        public static final int rect_view_2 = 2131625799;
        public static final int rect_view_3 = 2131625801;
        public static final int screen = 2131624026;
        public static final int scrollIndicatorDown = 2131624116;
        public static final int scrollIndicatorUp = 2131624112;
        public static final int scrollView = 2131624113;
        public static final int search_badge = 2131624137;
        public static final int search_bar = 2131624136;
        public static final int search_button = 2131624138;
        public static final int search_close_btn = 2131624143;
        public static final int search_edit_frame = 2131624139;
        public static final int search_go_btn = 2131624145;
        public static final int search_mag_icon = 2131624140;
        public static final int search_plate = 2131624141;
        public static final int search_src_text = 2131624142;
        public static final int search_voice_btn = 2131624146;
        public static final int select_dialog_listview = 2131624147;
        public static final int shortcut = 2131624125;
        public static final int showCustom = 2131624015;
        public static final int showHome = 2131624016;
        public static final int showTitle = 2131624017;
        public static final int spacer = 2131624109;
        public static final int split_action_bar = 2131623994;
        public static final int src_atop = 2131624027;
        public static final int src_in = 2131624028;
        public static final int src_over = 2131624029;
        public static final int status_bar_latest_event_content = 2131625546;
        public static final int submit_area = 2131624144;
        public static final int tabMode = 2131624011;
        public static final int text = 2131624329;
        public static final int text2 = 2131624500;
        public static final int textSpacerNoButtons = 2131624115;
        public static final int time = 2131624471;
        public static final int title = 2131624107;
        public static final int title_template = 2131624120;
        public static final int topPanel = 2131624119;
        public static final int up = 2131623998;
        public static final int useLogo = 2131624018;
        public static final int voice_comment_audio_controller = 2131625827;
        public static final int voice_comment_bottom_ui = 2131625825;
        public static final int voice_comment_cancel = 2131625819;
        public static final int voice_comment_confirm = 2131625821;
        public static final int voice_comment_double_top_ui = 2131625823;
        public static final int voice_comment_error_message = 2131625831;
        public static final int voice_comment_mic = 2131625826;
        public static final int voice_comment_recording_top_ui = 2131625824;
        public static final int voice_comment_registering = 2131625830;
        public static final int voice_comment_reset = 2131625820;
        public static final int voice_comment_selected_language = 2131625828;
        public static final int voice_comment_single_top_ui = 2131625822;
        public static final int voice_comment_support_language = 2131625829;
        public static final int withText = 2131624077;
        public static final int wrap_content = 2131624030;

        /**
         * From here on, the short blocks stand outside the alphabetical run above. A new id can go
         * in any block, since only the name and value matter.
         */
        public static final int bg_mic_ready = 2131625809;
        public static final int bg_mic_recording = 2131625813;
        public static final int bg_mic_redy_pre_mic = 2131625808;

        public static final int recording_view = 2131625815;
        public static final int i_mic_ready_pre_mic = 2131625810;
        public static final int mic_ready_process = 2131625811;
        public static final int mic_recording_process = 2131625814;
        public static final int single_text_status = 2131625818;

        /**
         * Each literal here stands alone, and no two fields in the group may share a value if
         * lookups are to tell the views apart.
         */
        public static final int bg_pause_controller = 2131625789;
        public static final int controller_countdown = 2131625787;
        public static final int controller_playing = 2131625785;
        public static final int controller_icon = 2131625786;
        public static final int controller_stopping = 2131625788;
        public static final int play_button_view = 2131625790;

        public static final int double_text_guide = 2131625793;
        public static final int double_text_status = 2131625792;
        public static final int double_text_view = 2131625791;
    }
    /**
     * Layout ids, under the same rule as the animation and id groups. Each must match the build's
     * id for the layout of that name, or inflation picks up the wrong layout or fails.
     */
    public final static class LayoutResources {
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        public static final int activity_voice_writer = 2130903071;
        public static final int notification_media_action = 2130903386;
        public static final int notification_media_cancel_action = 2130903387;
        public static final int notification_template_big_media = 2130903388;
        public static final int notification_template_big_media_narrow = 2130903390;
        public static final int notification_template_media = 2130903395;
        public static final int notification_template_part_chronometer = 2130903397;
        public static final int notification_template_part_time = 2130903398;
        public static final int select_dialog_item_material = 2130903426;
        public static final int select_dialog_multichoice_material = 2130903427;
        public static final int select_dialog_singlechoice_material = 2130903428;
        public static final int support_simple_spinner_dropdown_item = 2130903457;

        /**
         * As in the id group, these trailing blocks are outside the alphabetical order and are
         * kept separate only by blank lines.
         */
        public static final int ui_mic = 2130903466;
        public static final int ui_recording_text = 2130903467;

        public static final int ui_audio_controller = 2130903461;
        public static final int ui_language = 2130903464;

        public static final int ui_double_text = 2130903462;
        public static final int ui_item_language = 2130903463;
        public static final int ui_loading = 2130903465;
        public static final int ui_single_text = 2130903468;

        public static final int ui_voice_comment = 2130903469;
    }

    /**
     * The groups below name entries of the app's own resource table, so they take its values.
     */
    public final static class StringIds {
        public static final int label_language_kor = R.string.label_language_kor;
        public static final int label_language_eng = R.string.label_language_eng;
        public static final int label_language_jpn = R.string.label_language_jpn;
        public static final int label_language_chi = R.string.label_language_chi;
        public static final int msg_status_preparing = R.string.msg_status_preparing;
        public static final int msg_status_ready = R.string.msg_status_ready;
        public static final int msg_status_recording = R.string.msg_status_recording;
        public static final int msg_status_processing = R.string.msg_status_processing;
        public static final int msg_status_recorded = R.string.msg_status_recorded;
        public static final int msg_status_playing = R.string.msg_status_playing;
        public static final int msg_guide_rerecorded = R.string.msg_guide_rerecorded;
        public static final int msg_guide_playing = R.string.msg_guide_playing;
    }

    /**
     * Color ids read from R, so, unlike the literal groups, they always hold the value the current
     * build assigns.
     */
    public final static class ColorRes {
        public static final int language_kor = R.color.language_kor;
        public static final int language_eng = R.color.language_eng;
        public static final int language_jpn = R.color.language_jpn;
        public static final int language_chi = R.color.language_chi;
        public static final int text_status = R.color.text_status;
        public static final int text_abnormal = R.color.text_abnormal;
    }

    /**
     * Drawable ids read from R, like the string and color groups, so renaming a drawable breaks
     * the build here instead of failing silently at run time.
     */
    public final static class DrawableRes {
        public static final int icon_language_korean = R.drawable.icon_language_korean;
        public static final int icon_language_english = R.drawable.icon_language_english;
        public static final int icon_language_japanes = R.drawable.icon_language_japanes;
        public static final int icon_language_chinese = R.drawable.icon_language_chinese;
    }
}
