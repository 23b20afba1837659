package com.velvanix.wear;

public final class R {
    private R() {}

    public static final class array {
        /** Wear donanım yetenekleri */
        public static int android_wear_capabilities = 2130837504;

        private array() {}
    }

    public static final class color {
        public static int launcher_background = 2131034197;

        private color() {}
    }

    public static final class drawable {
        public static int ic_heart = 2131165317;

        public static int ic_launcher_background = 2131165318;

        public static int ic_launcher_foreground = 2131165319;

        public static int ic_launcher_monochrome = 2131165320;

        public static int ic_pill = 2131165323;

        public static int ic_water = 2131165324;

        public static int nb_ic_add = 2131165325;

        public static int nb_ic_backspace = 2131165326;

        public static int nb_ic_battery = 2131165327;

        public static int nb_ic_check = 2131165328;

        public static int nb_ic_check_circle = 2131165329;

        public static int nb_ic_close = 2131165330;

        public static int nb_ic_down = 2131165331;

        public static int nb_ic_heart = 2131165332;

        public static int nb_ic_heart_monitor = 2131165333;

        public static int nb_ic_home = 2131165334;

        public static int nb_ic_info = 2131165335;

        public static int nb_ic_limits = 2131165336;

        public static int nb_ic_location = 2131165337;

        public static int nb_ic_lock = 2131165338;

        public static int nb_ic_measuring = 2131165339;

        public static int nb_ic_phone = 2131165340;

        public static int nb_ic_phone_off = 2131165341;

        public static int nb_ic_pill = 2131165342;

        public static int nb_ic_run = 2131165343;

        public static int nb_ic_schedule = 2131165344;

        public static int nb_ic_sensors = 2131165345;

        public static int nb_ic_settings = 2131165346;

        public static int nb_ic_snooze = 2131165347;

        public static int nb_ic_up = 2131165348;

        public static int nb_ic_upload = 2131165349;

        public static int nb_ic_warning = 2131165350;

        public static int nb_ic_water = 2131165351;

        public static int nb_ic_wifi = 2131165352;

        public static int nb_ic_wifi_off = 2131165353;

        public static int tile_preview = 2131165371;

        private drawable() {}
    }

    public static final class font {
        /** Plus Jakarta Sans */
        public static int plus_jakarta_sans = 2131230720;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int adv_address = 2131689502;

        public static int adv_custom = 2131689503;

        public static int adv_default = 2131689504;

        public static int adv_edit = 2131689505;

        public static int adv_input_label = 2131689506;

        public static int adv_invalid = 2131689507;

        public static int adv_paste_qr = 2131689508;

        public static int adv_personal = 2131689509;

        public static int adv_reset = 2131689510;

        public static int adv_saved = 2131689511;

        public static int adv_title = 2131689512;

        public static int alarm_hr_high = 2131689513;

        public static int alarm_hr_low = 2131689514;

        public static int alarm_hr_spike = 2131689515;

        public static int alarm_label_high = 2131689516;

        public static int alarm_label_low = 2131689517;

        public static int alarm_label_spike = 2131689518;

        public static int alarm_title = 2131689519;

        public static int app_name = 2131689521;

        public static int bpm_none = 2131689522;

        public static int bpm_unit = 2131689523;

        public static int btn_allow = 2131689524;

        public static int btn_cancel = 2131689525;

        public static int btn_im_ok = 2131689526;

        public static int btn_leave = 2131689527;

        public static int btn_med_snooze = 2131689528;

        public static int btn_med_taken = 2131689529;

        public static int btn_not_now = 2131689530;

        public static int btn_ok = 2131689531;

        public static int btn_permissions = 2131689532;

        public static int btn_sport_start = 2131689533;

        public static int btn_sport_stop = 2131689534;

        public static int btn_switch = 2131689535;

        public static int btn_water_plus = 2131689536;

        /** Bildirim kanalları */
        public static int channel_alarm = 2131689572;

        public static int channel_cheer = 2131689573;

        public static int channel_med = 2131689574;

        public static int channel_monitor = 2131689575;

        public static int channel_water = 2131689576;

        public static int cheer_from = 2131689577;

        public static int cheer_sub = 2131689578;

        public static int cheer_text = 2131689579;

        public static int cheer_title = 2131689580;

        public static int complication_cd = 2131689601;

        public static int complication_label = 2131689602;

        public static int complication_preview = 2131689603;

        public static int hr_cd = 2131689609;

        public static int key_delete_cd = 2131689612;

        public static int last_seen_hour = 2131689613;

        public static int last_seen_min = 2131689614;

        public static int last_seen_now = 2131689615;

        public static int leave_text = 2131689616;

        public static int leave_title = 2131689617;

        public static int med_pending_label = 2131689618;

        public static int med_question = 2131689619;

        public static int med_snooze_cd = 2131689620;

        public static int med_snoozed_label = 2131689621;

        public static int med_taken_cd = 2131689622;

        public static int med_taken_label = 2131689623;

        public static int med_time_title = 2131689624;

        public static int meds_all_done = 2131689625;

        public static int meds_empty = 2131689626;

        public static int meds_next = 2131689627;

        public static int meds_progress = 2131689628;

        public static int meds_title = 2131689629;

        public static int mode_balanced = 2131689630;

        public static int mode_org = 2131689631;

        public static int mode_org_sub = 2131689632;

        public static int mode_personal = 2131689633;

        public static int mode_personal_sub = 2131689634;

        public static int mode_precise = 2131689635;

        public static int mode_saver = 2131689636;

        public static int mode_title = 2131689637;

        public static int no_data = 2131689639;

        public static int offline_cd = 2131689642;

        public static int offline_short = 2131689643;

        public static int ongoing_bpm = 2131689644;

        public static int ongoing_waiting = 2131689645;

        public static int org_room = 2131689646;

        public static int page_heart = 2131689647;

        public static int pair_advanced = 2131689648;

        public static int pair_busy = 2131689649;

        public static int pair_digits_cd = 2131689650;

        public static int pair_err_address = 2131689651;

        public static int pair_err_expired = 2131689652;

        public static int pair_err_invalid = 2131689653;

        public static int pair_err_network = 2131689654;

        public static int pair_err_server = 2131689655;

        public static int pair_err_too_many = 2131689656;

        public static int pair_hint = 2131689657;

        public static int pair_invalid_token = 2131689658;

        public static int pair_ok_cd = 2131689659;

        public static int pair_revoked = 2131689660;

        public static int pair_title = 2131689661;

        public static int perm_basic_text = 2131689662;

        public static int perm_basic_title = 2131689663;

        public static int perm_bg_location_text = 2131689664;

        public static int perm_bg_location_title = 2131689665;

        public static int perm_bg_sensor_text = 2131689666;

        public static int perm_bg_sensor_title = 2131689667;

        public static int perm_needed = 2131689668;

        public static int perm_step = 2131689669;

        public static int settings_battery = 2131689675;

        public static int settings_conn = 2131689676;

        public static int settings_conn_no = 2131689677;

        public static int settings_conn_ok = 2131689678;

        public static int settings_hint = 2131689679;

        public static int settings_hint_org = 2131689680;

        public static int settings_leave_org = 2131689681;

        public static int settings_limits = 2131689682;

        public static int settings_limits_title = 2131689683;

        public static int settings_org = 2131689684;

        public static int settings_pending = 2131689685;

        public static int settings_pending_title = 2131689686;

        public static int settings_phone = 2131689687;

        public static int settings_phone_no = 2131689688;

        public static int settings_phone_ok = 2131689689;

        public static int settings_resident = 2131689690;

        public static int settings_switch_org = 2131689691;

        public static int settings_title = 2131689692;

        public static int settings_version = 2131689693;

        public static int sos_cd = 2131689694;

        public static int sos_countdown = 2131689695;

        public static int sos_countdown_title = 2131689696;

        public static int sos_hold = 2131689697;

        public static int sos_label = 2131689698;

        public static int sos_queued = 2131689699;

        public static int sos_queued_org = 2131689700;

        public static int sos_sent = 2131689701;

        public static int sos_sent_sub = 2131689702;

        public static int sos_sent_sub_org = 2131689703;

        public static int sport_chip = 2131689704;

        public static int sport_desc = 2131689705;

        public static int sport_state_off = 2131689706;

        public static int sport_state_on = 2131689707;

        public static int sport_title = 2131689708;

        public static int status_high = 2131689713;

        public static int status_low = 2131689714;

        public static int status_normal = 2131689715;

        public static int status_unknown = 2131689716;

        public static int susp_text = 2131689718;

        public static int susp_title = 2131689719;

        public static int switch_org_text = 2131689720;

        public static int switch_org_title = 2131689721;

        /** Tile'lar */
        public static int tile_bpm = 2131689725;

        public static int tile_label = 2131689726;

        public static int tile_water = 2131689727;

        public static int wait_checking = 2131689735;

        public static int wait_new_code = 2131689736;

        public static int wait_text = 2131689737;

        public static int wait_title = 2131689738;

        public static int water_add_cd = 2131689739;

        public static int water_count = 2131689740;

        public static int water_goal_done = 2131689741;

        public static int water_reminder_title = 2131689742;

        public static int water_title = 2131689743;

        public static int water_unit = 2131689744;

        private string() {}
    }

    public static final class xml {
        public static int network_security_config_debug = 2131886080;

        private xml() {}
    }
}
