package jp.melvoza.game.common.foundation;

public final class R {
	public static final class xml {
		public static final int app_tracker=0x7f050001;
		public static final int ecommerce_tracker=0x7f050002;
		public static final int global_tracker=0x7f050003;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0c0000;
		public static final int AppTheme=0x7f0c0001;
	}
	public static final class string {
		public static final int alertDialogCloseConfirmButtonTextNegative=0x7f070002;
		public static final int alertDialogCloseConfirmButtonTextPositive=0x7f070003;
		public static final int alertDialogCloseConfirmMessage=0x7f070004;
		public static final int alertDialogCloseConfirmTitle=0x7f070005;
		public static final int alertDialogFourceUpdateButtonText=0x7f070006;
		public static final int alertDialogFourceUpdateMessage=0x7f070007;
		public static final int alertDialogFourceUpdateTitle=0x7f070008;
		public static final int alertDialogOptionUpdateButtonTextNegative=0x7f070009;
		public static final int alertDialogOptionUpdateButtonTextPositive=0x7f07000a;
		public static final int alertDialogOptionUpdateMessage=0x7f07000b;
		public static final int alertDialogOptionUpdateTitle=0x7f07000c;
		public static final int app_name=0x7f07000d;
		public static final int footerLinkLabel1=0x7f07000e;
		public static final int footerLinkLabel2=0x7f07000f;
		public static final int footerLinkLabel3=0x7f070010;
		public static final int footerLinkLabel4=0x7f070011;
		public static final int footerLinkLabel5=0x7f070012;
		public static final int forDebugLogoutButton=0x7f070013;
		public static final int forDebugLogoutFailure=0x7f070014;
		public static final int forDebugLogoutSuccess=0x7f070015;
		public static final int guestPlayError=0x7f070016;
		public static final int imageViewContentDescription=0x7f070017;
		public static final int messageFailedAgpAuthorization=0x7f070018;
		public static final int messageFailedCheckVersion=0x7f070019;
		public static final int messageFailedGetToken=0x7f07001a;
		public static final int messageFailedStartOtherApp=0x7f07001b;
		public static final int optionMenuRules=0x7f07001c;
		public static final int reviewAfterButtonTitle=0x7f07001d;
		public static final int reviewDialogMessage=0x7f07001e;
		public static final int reviewDialogTitle=0x7f07001f;
		public static final int reviewGoRateButtonTitle=0x7f070020;
		public static final int reviewIgnoreButtonTitle=0x7f070021;
	}
	public static final class array {
		public static final int bgm_endpoints=0x7f080000;
		public static final int bgm_startpoints=0x7f080001;
		public static final int bgm_urls=0x7f080002;
	}
	public static final class drawable {
		public static final int bottombar_action_disable=0x7f020000;
		public static final int bottombar_center=0x7f020001;
		public static final int bottombar_close_highlight=0x7f020002;
		public static final int bottombar_close_normal=0x7f020003;
		public static final int btn_bar_close_selector=0x7f020004;
		public static final int btn_movie_skip=0x7f020005;
		public static final int footer_background=0x7f020006;
		public static final int footer_link1=0x7f020007;
		public static final int footer_link2=0x7f02000b;
		public static final int footer_link3=0x7f02000f;
		public static final int footer_link4=0x7f020013;
		public static final int footer_link5=0x7f020017;
		public static final int footlink_background_repeat=0x7f02001b;
		public static final int header_arrow_advance=0x7f02001c;
		public static final int header_arrow_back=0x7f02001d;
		public static final int header_background=0x7f02001e;
		public static final int header_logo=0x7f020020;
		public static final int header_reload=0x7f020021;
		public static final int header_sidebar=0x7f020022;
		public static final int ic_launcher=0x7f020023;
		public static final int icon=0x7f020024;
		public static final int icon_back=0x7f020025;
		public static final int icon_close=0x7f020026;
		public static final int icon_reload=0x7f020027;
		public static final int image_button=0x7f020028;
		public static final int logo_color=0x7f020029;
		public static final int logo_white=0x7f02002a;
		public static final int seekbar_progress=0x7f02002b;
		public static final int shade=0x7f02002c;
		public static final int side_bgm=0x7f02002f;
		public static final int side_bgm_off=0x7f020030;
		public static final int side_bgm_on=0x7f020031;
		public static final int side_blank=0x7f020032;
		public static final int side_noti_se=0x7f020037;
		public static final int side_noti_se_off=0x7f020038;
		public static final int side_noti_se_on=0x7f020039;
		public static final int side_se=0x7f02003b;
		public static final int side_se_off=0x7f02003c;
		public static final int side_se_on=0x7f02003d;
		public static final int side_slider_bar=0x7f02003e;
		public static final int side_slider_bg_left=0x7f02003f;
		public static final int side_slider_bg_right=0x7f020040;
		public static final int side_slider_btn=0x7f020041;
		public static final int side_sound=0x7f020042;
		public static final int side_sound_off=0x7f020043;
		public static final int side_sound_on=0x7f020044;
		public static final int sidebar_cell_bg=0x7f020047;
		public static final int sidebar_cell_bg_off=0x7f020048;
		public static final int sidebar_cell_bg_on=0x7f020049;
		public static final int sidebar_section_bg=0x7f02004a;
		public static final int splash=0x7f02004b;
		public static final int toolbar_bg=0x7f02004c;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
		public static final int agp_webview_activity=0x7f030001;
		public static final int footer_main=0x7f030002;
		public static final int header_main=0x7f030003;
		public static final int opening_movie_activity=0x7f030004;
		public static final int sidebar_cell=0x7f030005;
		public static final int splash=0x7f030006;
		public static final int top=0x7f030007;
	}
	public static final class anim {
		public static final int agp_activity_hold_on=0x7f040000;
		public static final int agp_activity_slide_in=0x7f040001;
		public static final int agp_activity_slide_out=0x7f040002;
	}
	public static final class menu {
		public static final int main=0x7f0d0000;
	}
	public static final class id {
		public static final int action_settings=0x7f0e002b;
		public static final int agp_melvoza_logo=0x7f0e000c;
		public static final int agp_back_button=0x7f0e000b;
		public static final int agp_close_button=0x7f0e000e;
		public static final int agp_progress_bar=0x7f0e0008;
		public static final int agp_reload_button=0x7f0e000d;
		public static final int agp_tools_bar=0x7f0e000a;
		public static final int agp_webView=0x7f0e0009;
		public static final int contentRelativeLayout=0x7f0e0003;
		public static final int footerLinkButton1=0x7f0e000f;
		public static final int footerLinkButton2=0x7f0e0010;
		public static final int footerLinkButton3=0x7f0e0011;
		public static final int footerLinkButton4=0x7f0e0012;
		public static final int footerLinkButton5=0x7f0e0013;
		public static final int headerLayout=0x7f0e0006;
		public static final int imageButton2=0x7f0e0016;
		public static final int imageButton3=0x7f0e0017;
		public static final int imageButton4=0x7f0e0018;
		public static final int imageView1=0x7f0e002a;
		public static final int imgShade=0x7f0e0002;
		public static final int layoutFooterLink=0x7f0e0005;
		public static final int main_view=0x7f0e001a;
		public static final int mainlayout=0x7f0e0000;
		public static final int progressBar1=0x7f0e0015;
		public static final int sideBarView=0x7f0e0001;
		public static final int sidebarBgmSwitch=0x7f0e0021;
		public static final int sidebarBgmSwitch2=0x7f0e001f;
		public static final int sidebarBlank=0x7f0e0024;
		public static final int sidebarButton=0x7f0e0014;
		public static final int sidebarIcon=0x7f0e001c;
		public static final int sidebarLogoutButton=0x7f0e001e;
		public static final int sidebarNotificationSeSwitch=0x7f0e0023;
		public static final int sidebarSeSwitch=0x7f0e0022;
		public static final int sidebarSeekLayout=0x7f0e0025;
		public static final int sidebarSoundVolumeSeekBar=0x7f0e0028;
		public static final int sidebarSoundVolumeSeekBarBg=0x7f0e0027;
		public static final int sidebarSwitchLayout=0x7f0e0020;
		public static final int sidebarText=0x7f0e001d;
		public static final int sideSliderBgLeft=0x7f0e0026;
		public static final int sideSliderBgRight=0x7f0e0029;
		public static final int video_view=0x7f0e001b;
		public static final int webView1=0x7f0e0007;
		public static final int webViewCloneImage=0x7f0e0004;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f0a0000;
		public static final int activity_vertical_margin=0x7f0a0001;
	}
	public static final class color {
		public static final int button_active_text_color=0x7f090000;
		public static final int button_inactive_color=0x7f090001;
		public static final int button_inactive_text_color=0x7f090002;
		public static final int button_off_color=0x7f090003;
		public static final int button_on_color=0x7f090004;
		public static final int main_activity_bg_color=0x7f090005;
		public static final int sidebar_cell_outline_color=0x7f090006;
		public static final int sidebar_cell_shade_color=0x7f090007;
		public static final int sidebar_cell_text_color=0x7f090008;
		public static final int sidebar_section_text_color=0x7f090009;
	}
}
