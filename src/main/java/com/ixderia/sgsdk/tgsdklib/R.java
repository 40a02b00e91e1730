package com.ixderia.sgsdk.tgsdklib;

public final class R {
    public static final class layout {
        public static final int mobvista_reward_activity_mvrewardvideo = 2130968618;
    }

    public static final class id {
        public final static int mobvista_reward_sound_switch = 2131624090;//声音开关
        public final static int mobvista_reward_tv_sound = 2131624089;
        public final static int mobvista_reward_surfaceview = 2131624088;
        public final static int mobvista_rl_play_page = 2131624087;//视频播放区域
        public final static int mobvista_reward_ll_loading = 2131624091;
        public final static int progressBar = 2131624092;
        public final static int mobvista_reward_big = 2131624093;
        public final static int mobvista_reward_rl_finish_bottom = 2131624094;//视频结束区域
        public final static int mobvista_reward_iv_icon = 2131624095;
        public final static int mobvista_reward_tv_appName = 2131624096;
        public final static int mobvista_reward_ll_starLevel = 2131624097;
        public final static int mobvista_reward_tv_cta = 2131624098;
        public final static int mobvista_reward_iv_finish_close = 2131624099;//关闭
    }

    public static final class drawable {
        public final static int mobvista_cm_backward = 2130837655;
        public final static int mobvista_cm_backward_disabled = 2130837656;
        public final static int mobvista_cm_backward_nor = 2130837657;
        public final static int mobvista_cm_backward_selected = 2130837658;
        public final static int mobvista_cm_end_animation = 2130837659;
        public final static int mobvista_cm_exits = 2130837660;
        public final static int mobvista_cm_exits_nor = 2130837661;
        public final static int mobvista_cm_exits_selected = 2130837662;
        public final static int mobvista_cm_forward = 2130837663;
        public final static int mobvista_cm_forward_disabled = 2130837664;
        public final static int mobvista_cm_forward_nor = 2130837665;
        public final static int mobvista_cm_forward_selected = 2130837666;
        public final static int mobvista_cm_head = 2130837667;
        public final static int mobvista_cm_highlight = 2130837668;
        public final static int mobvista_cm_progress = 2130837669;
        public final static int mobvista_cm_refresh = 2130837670;
        public final static int mobvista_cm_refresh_nor = 2130837671;
        public final static int mobvista_cm_refresh_selected = 2130837672;
        public final static int mobvista_cm_tail = 2130837673;
        public final static int mobvista_reward_close = 2130837674;
        public final static int mobvista_reward_download = 2130837675;
        public final static int mobvista_reward_full_star = 2130837676;
        public final static int mobvista_reward_full_while_star = 2130837677;
        public final static int mobvista_reward_half_star = 2130837678;
        public final static int mobvista_reward_shape_btn = 2130837679;
        public final static int mobvista_reward_shape_progress = 2130837680;
        public final static int mobvista_reward_sound_close = 2130837681;
        public final static int mobvista_reward_sound_open = 2130837682;
    }

    public static final class color {
        public static final int mobvista_black = 2131361872;
        public static final int mobvista_reward_black = 2131361873;
        public static final int mobvista_reward_black_transparent = 2131361874;
        public static final int mobvista_reward_cta_color = 2131361875;
        public static final int mobvista_reward_gray = 2131361876;
        public static final int mobvista_reward_green = 2131361877;
        public static final int mobvista_reward_line_one_color = 2131361878;
        public static final int mobvista_reward_line_two_color = 2131361879;
        public static final int mobvista_reward_six_black_transparent = 2131361880;
        public static final int mobvista_reward_white = 2131361881;
    }
}
