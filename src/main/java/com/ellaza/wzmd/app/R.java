package com.ellaza.wzmd.app;

public final class R {
    public static final class attr {
        public static final int border_color=0x7f010001;
        public static final int border_width=0x7f010000;
    }
    
    public static final class color {
        /** 文本 */
        public static final int TextColorBlack=0x7f060000; 
        public static final int TextColorWhite=0x7f060001; 
        /** 文本灰色 */
        public static final int TextColorGray=0x7f060002; 
        /** 提示框背景色 */
        public static final int ToastBgColor=0x7f060003; 
        /** 按钮色 */
        public static final int btnColor=0x7f060004; 
        public static final int textColorforItemTitle=0x7f060005; 
        public static final int secondbtntextColor=0x7f060006; 
        /** 文本选择框色 */
        public static final int textColorforCheckBox=0x7f060007;
        /** 填充色 */
        public static final int bgColor=0x7f060008;
        /** 下载按钮背景色 */
        public static final int downLoadBackNomal=0x7f06000b;
        public static final int downLoadBackFocus=0x7f06000c;
        public static final int downLoadBackPressed=0x7f06000d;
        /** 下载按钮文本色 */
        public static final int downLoadTextNomal=0x7f060009;
        public static final int downLoadTextPressed=0x7f06000a;
        public static final int background_color=0x7f06000f;
        /** 导航栏背景色 */
        public static final int nav_bg_color=0x7f060010;
        public static final int stroke_color=0x7f060011;
        public static final int pressed_color=0x7f060012;
        /** 对话框标题背景 */
        public static final int dialog_tiltle_blue=0x7f06000e;
        /** 底部布局颜色 */
        public static final int bottom_nav_bg_color=0x7f060013;
        public static final int bottom_nav_txt_color_select=0x7f060014;
        public static final int bottom_nav_txt_color_normal=0x7f060015;
        /** 购物背景色  */
        public static final int shop_bg_start_color=0x7f060016;
        public static final int shop_bg_end_color=0x7f060017;
        /** 按钮背景色 */
        public static final int blue_btn_color_pressed=0x7f060018;
        public static final int blue_btn_color_normal=0x7f060019;
        /** 按钮背景色 */
        public static final int common_blue_btn_color_pressed=0x7f06001a;
        public static final int common_blue_btn_color_normal=0x7f06001b;
        /** 蓝色 */
        public static final int common_blue=0x7f06001c;
        public static final int acode_btn_txt=0x7f06001d;
        /** 按钮文本色 */
        public static final int btn_txt=0x7f06001e;
        /** 分类菜单文本色 */
        public static final int cate_list_item_txt=0x7f06001f;
        /** 对话框选择项文本色 */
        public static final int dialog_select_txt=0x7f060020;
        /** 标签页按钮文本色 */
        public static final int tab_btn_txt=0x7f060021;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines. */ 
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
    }
    public static final class drawable {
        public static final int acode_btn_bg=0x7f020000;
        /** 加号按钮  */
        public static final int add_btn=0x7f020001;
        public static final int add_normal=0x7f020002;
        public static final int add_pressed=0x7f020003;
        
        /** 加载动画图片 */
        public static final int aib_loading_img_bkg_01=0x7f020004;
        public static final int aib_loading_img_bkg_02=0x7f020005;
        public static final int aib_loading_img_bkg_03=0x7f020006;
        public static final int aib_loading_img_bkg_04=0x7f020007;
        public static final int aib_loading_img_bkg_05=0x7f020008;    
        public static final int aib_loading_img_bkg_06=0x7f020009;    
        public static final int aib_loading_img_bkg_07=0x7f02000a;   
        public static final int aib_loading_img_bkg_08=0x7f02000b;     
        public static final int aib_loading_img_bkg_09=0x7f02000c;      
        public static final int aib_loading_img_bkg_10=0x7f02000d;      
        public static final int aib_loading_img_bkg_11=0x7f02000e;      
        public static final int aib_loading_img_bkg_12=0x7f02000f;
        /** 箭头图标  */
        public static final int arrow_icon=0x7f020010;
        public static final int arrow_icon_blue=0x7f020011;
        /** 底部导航栏按钮  */
        public static final int bottom_nav_employ_btn=0x7f020012;
        public static final int bottom_nav_home_btn=0x7f020013;
        public static final int bottom_nav_hot_btn=0x7f020014;
        public static final int bottom_nav_user_btn=0x7f020015;
        /** 按钮背景 */
        public static final int btn_bg=0x7f020016;
        public static final int btn_cancel_bg=0x7f020017;
        public static final int btn_pay_bg=0x7f020018;
        public static final int btn_selected=0x7f020019;
        public static final int btn_unselect=0x7f02001a;
        /** 电话图标 */
        public static final int call_icon=0x7f02001b;
        /** 正常相机图片  */
        public static final int camara_normal_icon=0x7f02001c;
        public static final int camara_pressed_icon=0x7f02001d;
        /**  拍照按钮  */
        public static final int camera_btn=0x7f02001e;
        /** 分类背景 */
        public static final int cate_item_bg=0x7f02001f;
        public static final int cate_select_icon=0x7f020020;
        /**  分类尖头图标  */
        public static final int cate_triangle_icon=0x7f020021;
        public static final int cate_unselect_icon=0x7f020022;
        /** 
         * 充值背景
         */
        public static final int charge_bg=0x7f020023;
        public static final int charge_buy=0x7f020024;
        public static final int chargenow_bg=0x7f020025;
        /**  选择框 */
        public static final int choose_select_icon=0x7f020026;
        public static final int choose_unselect_icon=0x7f020027;
        /**  时间图标 */
        public static final int clock_icon=0x7f020028;
        /** 货币图标  */
        public static final int coin_icon=0x7f020029;
        /** 收藏图标 */
        public static final int collect=0x7f02002a;
        /** 评论图标 */
        public static final int comment_icon=0x7f02002b;
        /**  评论的背景  */
        public static final int comment_pro_bg=0x7f02002c;
        /** 界面按钮  */
        public static final int common_blue_btn_bg2=0x7f02002d;
        public static final int common_blue_round_btn_bg=0x7f02002e;
        public static final int common_blue_round_btn_bg2=0x7f02002f;
        public static final int common_btn_bg=0x7f020030;
        public static final int common_gray_round_btn_bg=0x7f020031;
        public static final int common_gray_round_btn_bg2=0x7f020032;
        public static final int common_pressed_bg=0x7f020033;
        /** 共通背景 */     
        public static final int common_round_bg=0x7f020034;
        public static final int common_user_gray_bg=0x7f020035;
        public static final int confirm_top__bg=0x7f020036;
        public static final int del_btn=0x7f020037;
        public static final int del_normal=0x7f020038;
        public static final int del_pressed=0x7f020039;
        public static final int dialog_bg_click=0x7f02003a;
        public static final int dialog_bg_normal=0x7f02003b;
        /** 对话框项颜色  */
        public static final int dialog_button_colorlist=0x7f02003c;
        /** 对话框项背景  */
        public static final int dialog_button_submit=0x7f02003d;
        /** 对话框分隔线  */
        public static final int dialog_cut_line=0x7f02003e;
        /** 对话框背景 */
        public static final int dialog_round_bg=0x7f02003f;
        /**  对话框分割线   */
        public static final int dialog_split_h=0x7f020040;
        public static final int dialog_split_v=0x7f020041;
        public static final int edit_btn_bg=0x7f020042;
        public static final int edit_icon=0x7f020043;
        public static final int employ_call_btn=0x7f020044;
        public static final int employ_call_normal=0x7f020045;
        public static final int employ_call_select=0x7f020046;
        public static final int enterprise_bg=0x7f020047;
        public static final int eye_icon=0x7f020048;
        public static final int fav_icon=0x7f020049;
        public static final int fav_null=0x7f02004a;
        public static final int findpwd1=0x7f02004b;
        public static final int findpwd2=0x7f02004c;
        public static final int findpwd3=0x7f02004d;
        public static final int game1=0x7f02004e;
        public static final int game2=0x7f02004f;
        public static final int game3=0x7f020050;
        public static final int head_icon=0x7f020051;
        public static final int head_icon_2=0x7f020052;
        public static final int hot_detail_bg=0x7f020053;
        /**  应用图标 */
        public static final int ic_launcher=0x7f020054;
        public static final int icon_loading=0x7f020055;
        public static final int icon_trumpet=0x7f020056;
        public static final int img_indicator_bg=0x7f020057;
        public static final int img_select_icon=0x7f020058;
        public static final int img_unselect_icon=0x7f020059;
        public static final int input_icon=0x7f02005a;
        public static final int input_line=0x7f02005b;
        public static final int input_line_focus=0x7f02005c;
        public static final int input_line_normal=0x7f02005d;
        public static final int iphone_icon=0x7f02005e;
        public static final int leifeng=0x7f02005f;
        public static final int line_bg=0x7f020060;
        public static final int line_bg2=0x7f020061;
        /** 分类列表背景  */
        public static final int list_cate_bg=0x7f020062;
        public static final int loading_bg=0x7f020063;
        /**  退出登录背景 */
        public static final int logout_btn_bg=0x7f020064;
        public static final int lottery_bottom=0x7f020065;
        public static final int lottery_cursor_icon=0x7f020066;
        /** 幸运转盘图片 */
        public static final int lottery_top=0x7f020067;
        public static final int lottery_zj_top=0x7f020068;
        public static final int manage_bg_noborder=0x7f020069;
        public static final int manage_line_bg=0x7f02006a;
        /** 商户地址图标  */
        public static final int merchantsadress=0x7f02006b;
        /** 商户电话  */
        public static final int merchantsphone=0x7f02006c;
        /**  我的积分选项卡1  */
        public static final int my_score_tab1=0x7f02006d;
        /**  我的积分选项卡2 */
        public static final int my_score_tab2=0x7f02006e;
        /**  姓名图标  */
        public static final int name_icon=0x7f02006f;
        /**  导航按钮  */
        public static final int nav_back=0x7f020070;
        public static final int nav_employ_normal=0x7f020071;
        public static final int nav_employ_select=0x7f020072;
        public static final int nav_home_normal=0x7f020073;
        public static final int nav_home_select=0x7f020074;
        public static final int nav_hot_normal=0x7f020075;
        public static final int nav_hot_select=0x7f020076;
        public static final int nav_icon=0x7f020077;
        public static final int nav_user_normal=0x7f020078;
        public static final int nav_user_select=0x7f020079;
        /**  重置密码图标  */
        public static final int newpwd_icon=0x7f02007a;
        public static final int order_detail_item_bg=0x7f02007b;
        public static final int order_null=0x7f02007c;
        /**  密码图标  */
        public static final int password_icon=0x7f02007d;
        public static final int pen_icon=0x7f02007e;
        /**  用户头像  */
        public static final int person_icon=0x7f02007f;
        public static final int plate_lucky=0x7f020080;
        /**  转盘  */
        public static final int plate_who_do=0x7f020081;
        public static final int plate_who_treat=0x7f020082;
        public static final int platebg=0x7f020083;
        public static final int platebg2=0x7f020084;
        public static final int pluralize_edit_bg=0x7f020085;
        public static final int pointer2=0x7f020086;
        /**  菜单背景  */
        public static final int popup_bg=0x7f020087;
        public static final int praise_icon=0x7f020088;
        /**  发布按钮 */
        public static final int pub_btn_bg=0x7f020089;
        public static final int pub_ext_icon=0x7f02008a;
        public static final int pub_pen_icon=0x7f02008b;
        /**  发布  */
        public static final int publish_down=0x7f02008c;
        public static final int publish_up=0x7f02008d;
        /**  选项卡图标(人力资源板块) */
        public static final int recruit_cate_select=0x7f02008e;
        public static final int recruit_cate_unselect=0x7f02008f;
        public static final int recruit_line_bg=0x7f020090;
        public static final int reduce_btn=0x7f020091;
        public static final int reduce_normal=0x7f020092;
        public static final int reduce_pressed=0x7f020093;
        public static final int refresh=0x7f020094;
        public static final int refresh_button=0x7f020095;
        public static final int refresh_push=0x7f020096;
        public static final int register_input_bg=0x7f020097;
        public static final int score_point=0x7f020098;
        /**  选中图标2  */
        public static final int select_icon_2=0x7f020099;
        public static final int share_cancel_btn_bg=0x7f02009a;
        public static final int share_content_bg=0x7f02009b;
        public static final int share_icon=0x7f02009c;
        public static final int share_item_btn_bg=0x7f02009d;
        public static final int sns_qzone_icon=0x7f02009e;
        public static final int sns_sina_icon=0x7f02009f;
        public static final int sns_weixin_icon=0x7f0200a0;
        public static final int sns_weixin_zone_icon=0x7f0200a1;
        public static final int splash=0x7f0200a2;
        /** 星未满 */
        public static final int star_empty=0x7f0200a3;
        /** 星满 */
        public static final int star_full=0x7f0200a4;
        /**  星半满 */
        public static final int star_half=0x7f0200a5;
        /**  状态按钮背景  */
        public static final int state_btn_bg_retrieve=0x7f0200a6;
        public static final int state_btn_bg_unpay=0x7f0200a7;
        public static final int state_btn_bg_unsend=0x7f0200a8;
        /** 状态按钮颜色 */
        public static final int state_skin_green=0x7f0200a9;
        public static final int state_skin_red=0x7f0200aa;
        public static final int title=0x7f0200ab;
        public static final int title_background=0x7f0200ac;
        /** 导航按钮 */
        public static final int top_nav_btn_bg=0x7f0200ad;
        /** 下拉箭头  */
        public static final int triangle_down=0x7f0200ae;
        public static final int uncollect=0x7f0200af;
        /** 未选中图标2 */
        public static final int unselect_icon_2=0x7f0200b0;
        public static final int user_about=0x7f0200b1;
        /** 用户(我的)板块背景  */
        public static final int user_bg=0x7f0200b2;
        public static final int user_dep=0x7f0200b3;
        public static final int user_feedback=0x7f0200b4;
        public static final int user_ord=0x7f0200b5;
        public static final int user_pri=0x7f0200b6;
        public static final int user_pub=0x7f0200b7;
        public static final int user_ref=0x7f0200b8;
        public static final int user_reward=0x7f0200b9;
        public static final int user_store=0x7f0200ba;
        /** 下拉刷新箭头  */
        public static final int xlistview_arrow=0x7f0200bb;
        public static final int yl_icon=0x7f0200bc;
        /**  支付宝图标  */
        public static final int zfb_icon=0x7f0200bd;
    }
    public static final class id {
        public static final int AlipayTitle=0x7f0a0092;
        public static final int Btn_Choice=0x7f0a005a;
        public static final int Btn_acode=0x7f0a007a;
        public static final int Btn_add=0x7f0a006f;
        public static final int Btn_all_sel=0x7f0a0051;
        public static final int Btn_buy=0x7f0a006a;
        public static final int Btn_call=0x7f0a0026;
        public static final int Btn_camera=0x7f0a0020;
        public static final int Btn_cancel=0x7f0a0097;
        public static final int Btn_cate=0x7f0a005b;
        public static final int Btn_check_photo=0x7f0a0048;
        public static final int Btn_comment=0x7f0a0013;
        public static final int Btn_del=0x7f0a0052;
        public static final int Btn_del_address=0x7f0a0077;
        public static final int Btn_del_confirm=0x7f0a0003;
        public static final int Btn_del_contactor=0x7f0a0073;
        public static final int Btn_del_new=0x7f0a0001;
        public static final int Btn_del_nicky=0x7f0a0086;
        public static final int Btn_del_password=0x7f0a0088;
        public static final int Btn_del_phone=0x7f0a0075;
        public static final int Btn_del_pwd=0x7f0a003e;
        public static final int Btn_del_un=0x7f0a003c;
        public static final int Btn_forget=0x7f0a0041;
        public static final int Btn_hot_cate=0x7f0a0036;
        public static final int Btn_hot_comment=0x7f0a00c5;
        public static final int Btn_hot_praise=0x7f0a00c6;
        public static final int Btn_image_alum=0x7f0a0099;
        public static final int Btn_image_cancel=0x7f0a009a;
        public static final int Btn_image_canera=0x7f0a0098;
        public static final int Btn_input_nicky=0x7f0a004c;
        public static final int Btn_item_del=0x7f0a0114;
        public static final int Btn_item_edit=0x7f0a010a;
        public static final int Btn_item_more=0x7f0a0108;
        public static final int Btn_login=0x7f0a003f;
        public static final int Btn_pub=0x7f0a001f;
        public static final int Btn_reduce=0x7f0a006d;
        public static final int Btn_reg=0x7f0a0040;
        public static final int Btn_row_cate=0x7f0a0017;
        public static final int Btn_row_salary=0x7f0a0019;
        public static final int Btn_share=0x7f0a00a3;
        public static final int Btn_sort=0x7f0a005c;
        public static final int Btn_submit=0x7f0a000e;
        public static final int Btn_tab_1=0x7f0a0053;
        public static final int Btn_tab_2=0x7f0a0054;
        public static final int Btn_tab_found=0x7f0a0046;
        public static final int Btn_tab_message=0x7f0a0045;
        public static final int Btn_tab_question=0x7f0a0044;
        public static final int Btn_tab_user=0x7f0a0047;
        public static final int Btn_yl=0x7f0a000b;
        public static final int Btn_zfb=0x7f0a0009;
        public static final int Contain_submit=0x7f0a007e;
        public static final int Container_ord_submit=0x7f0a0065;
        public static final int EditText_Address=0x7f0a0024;
        public static final int EditText_Request=0x7f0a001b;
        public static final int EditText_acode=0x7f0a007b;
        public static final int EditText_company=0x7f0a0016;
        public static final int EditText_con=0x7f0a001c;
        public static final int EditText_contactor=0x7f0a001e;
        public static final int EditText_phone=0x7f0a001d;
        public static final int EditText_price=0x7f0a0023;
        public static final int EditText_pwd=0x7f0a003d;
        public static final int EditText_share_content=0x7f0a00a2;
        public static final int EditText_title=0x7f0a0015;
        public static final int EditText_un=0x7f0a003b;
        public static final int Enter_address=0x7f0a00d2;
        public static final int Enter_con=0x7f0a00d0;
        public static final int Enter_phone=0x7f0a00d1;
        public static final int Enter_title=0x7f0a00cf;
        public static final int GradeView_item_score=0x7f0a00fe;
        public static final int GridView_data=0x7f0a009e;
        public static final int Hot_comment=0x7f0a0034;
        public static final int Hot_contact=0x7f0a00c3;
        public static final int Hot_content=0x7f0a00c1;
        public static final int Hot_date=0x7f0a00c0;
        public static final int Hot_grid=0x7f0a00c2;
        public static final int Hot_nicky=0x7f0a00bf;
        public static final int Hot_nickyName=0x7f0a00dd;
        public static final int Hot_praise=0x7f0a00c7;
        public static final int Hot_pub=0x7f0a0035;
        public static final int Hot_scroll_layout=0x7f0a0021;
        public static final int Hot_title=0x7f0a00de;
        public static final int Hot_user=0x7f0a00be;
        public static final int IV_item_img=0x7f0a00da;
        public static final int IV_splash=0x7f0a008d;
        public static final int ImageView_cursor=0x7f0a00e0;
        public static final int ImageView_empty=0x7f0a00cb;
        public static final int ImageView_enterprise=0x7f0a00cd;
        public static final int ImageView_hot=0x7f0a00dc;
        public static final int ImageView_item_icon=0x7f0a0115;
        public static final int ImageView_item_img=0x7f0a00c8;
        public static final int ImageView_item_sel=0x7f0a00d6;
        public static final int ImageView_lottery_now=0x7f0a00a8;
        public static final int ImageView_lottery_top=0x7f0a00ac;
        public static final int ImageView_rotate=0x7f0a00df;
        public static final int ImageView_row_arrow=0x7f0a00bb;
        public static final int ImageView_row_img=0x7f0a00bc;
        public static final int ImageView_share_img=0x7f0a009f;
        public static final int Image_yl=0x7f0a000c;
        public static final int Image_zfb=0x7f0a000a;
        public static final int ListView_cate=0x7f0a005f;
        public static final int ListView_sort=0x7f0a0061;
        public static final int Nav_Btn_left=0x7f0a004d;
        public static final int Nav_Btn_right=0x7f0a004f;
        public static final int Nav_Btn_right_1=0x7f0a00e2;
        public static final int Nav_Btn_right_2=0x7f0a00e1;
        public static final int Nav_coin=0x7f0a00e5;
        public static final int Nav_icon=0x7f0a00e3;
        public static final int Nav_title=0x7f0a004e;
        public static final int ProgressBar_dlg_loading=0x7f0a009c;
        public static final int TV_item_name=0x7f0a00db;
        public static final int TextView_cate=0x7f0a0018;
        public static final int TextView_dlg_loading_msg=0x7f0a009d;
        public static final int TextView_empty=0x7f0a00cc;
        public static final int TextView_enterPrise=0x7f0a00ce;
        public static final int TextView_item_cmp=0x7f0a0107;
        public static final int TextView_item_company=0x7f0a00fa;
        public static final int TextView_item_con=0x7f0a00c9;
        public static final int TextView_item_contact=0x7f0a010c;
        public static final int TextView_item_content=0x7f0a0095;
        public static final int TextView_item_date=0x7f0a0103;
        public static final int TextView_item_datetime=0x7f0a00f7;
        public static final int TextView_item_dt=0x7f0a00d7;
        public static final int TextView_item_fpri=0x7f0a00fc;
        public static final int TextView_item_lr=0x7f0a0106;
        public static final int TextView_item_name=0x7f0a010b;
        public static final int TextView_item_num=0x7f0a00f8;
        public static final int TextView_item_person=0x7f0a00fd;
        public static final int TextView_item_pri=0x7f0a00ca;
        public static final int TextView_item_price=0x7f0a00f9;
        public static final int TextView_item_request=0x7f0a00fb;
        public static final int TextView_item_score=0x7f0a00ff;
        public static final int TextView_item_state=0x7f0a0104;
        public static final int TextView_item_time=0x7f0a0105;
        public static final int TextView_item_title=0x7f0a0094;
        public static final int TextView_item_type=0x7f0a0111;
        public static final int TextView_lottery_next=0x7f0a00aa;
        public static final int TextView_lottery_now=0x7f0a00a7;
        public static final int TextView_lottery_txt=0x7f0a00a6;
        public static final int TextView_phone=0x7f0a0068;
        public static final int TextView_phone2=0x7f0a0069;
        public static final int TextView_row_key=0x7f0a00b9;
        public static final int TextView_row_value=0x7f0a00ba;
        public static final int TextView_salary=0x7f0a001a;
        public static final int TextView_score=0x7f0a00ab;
        public static final int TextView_share_content=0x7f0a00a1;
        public static final int TextView_share_title=0x7f0a00a0;
        public static final int TextView_sort=0x7f0a005d;
        public static final int TextView_tip=0x7f0a0078;
        public static final int TextView_title=0x7f0a0067;
        public static final int TextView_username=0x7f0a00ae;
        public static final int View_about=0x7f0a00b5;
        public static final int View_deposit=0x7f0a00b1;
        public static final int View_feedback=0x7f0a00b6;
        public static final int View_my_order=0x7f0a00b2;
        public static final int View_my_pub=0x7f0a00b4;
        public static final int View_my_reward=0x7f0a00b3;
        public static final int View_store=0x7f0a00b0;
        public static final int View_user=0x7f0a00af;
        public static final int View_user_container=0x7f0a00ad;
        public static final int View_version=0x7f0a00b7;
        public static final int WebView=0x7f0a0096;
        public static final int alter_pwd=0x7f0a0090;
        public static final int alter_submit=0x7f0a0004;
        public static final int btn_bindle_phone=0x7f0a007d;
        public static final int btn_refresh=0x7f0a0093;
        public static final int charge_ord_submit=0x7f0a000d;
        public static final int charge_score=0x7f0a00bd;
        public static final int coinBtn=0x7f0a00e4;
        public static final int comment_con=0x7f0a0102;
        public static final int comment_date=0x7f0a0101;
        public static final int comment_item_score=0x7f0a0011;
        public static final int comment_product_img=0x7f0a000f;
        public static final int comment_product_ti=0x7f0a0010;
        public static final int comment_product_txt=0x7f0a0012;
        public static final int comment_user=0x7f0a0100;
        public static final int confirm_pwd=0x7f0a0002;
        public static final int contactPhone=0x7f0a0025;
        public static final int contactQQ=0x7f0a00a4;
        public static final int containerLogin=0x7f0a0079;
        public static final int containerLottery=0x7f0a00a5;
        public static final int container_btn=0x7f0a0050;
        public static final int container_step_first=0x7f0a002a;
        public static final int container_step_second=0x7f0a002d;
        public static final int container_step_third=0x7f0a0030;
        public static final int contanierCate=0x7f0a005e;
        public static final int contanierIndicator=0x7f0a00b8;
        public static final int contanierMain=0x7f0a0042;
        public static final int contanierPhone=0x7f0a007c;
        public static final int contanierSort=0x7f0a0060;
        public static final int contanier_call=0x7f0a0066;
        public static final int contanier_pub=0x7f0a0109;
        public static final int contanier_recInfo=0x7f0a0071;
        public static final int dialog_view=0x7f0a009b;
        public static final int enterprise_item_con=0x7f0a00d4;
        public static final int enterprise_item_phone=0x7f0a00d5;
        public static final int enterprise_item_title=0x7f0a00d3;
        public static final int feedback_pub=0x7f0a0028;
        public static final int feedback_txt=0x7f0a0027;
        public static final int find_Image=0x7f0a0029;
        public static final int find_code=0x7f0a002e;
        public static final int find_del_code=0x7f0a002f;
        public static final int find_del_pwd=0x7f0a0032;
        public static final int find_del_un=0x7f0a002c;
        public static final int find_new_pwd=0x7f0a0031;
        public static final int find_un=0x7f0a002b;
        public static final int game_item_img=0x7f0a00d8;
        public static final int game_item_title=0x7f0a00d9;
        public static final int gridview=0x7f0a0022;
        public static final int hot_action_bar=0x7f0a00c4;
        public static final int hot_cate=0x7f0a0037;
        public static final int hot_comment_con=0x7f0a0038;
        public static final int hot_contactor=0x7f0a0039;
        public static final int hot_pub=0x7f0a003a;
        public static final int iv_img=0x7f0a0112;
        public static final int listview=0x7f0a0014;
        public static final int lotteryView=0x7f0a00a9;
        public static final int mainView=0x7f0a0091;
        public static final int new_pwd=0x7f0a0000;
        public static final int notice_item_con=0x7f0a00e8;
        public static final int notice_item_img=0x7f0a00e6;
        public static final int notice_item_title=0x7f0a00e7;
        public static final int order_address=0x7f0a0064;
        public static final int order_btn_cancel=0x7f0a0058;
        public static final int order_btn_do=0x7f0a0059;
        public static final int order_btn_pay=0x7f0a0057;
        public static final int order_contactor=0x7f0a0062;
        public static final int order_detail_buynum=0x7f0a00eb;
        public static final int order_detail_des=0x7f0a00f1;
        public static final int order_detail_orderId=0x7f0a00ed;
        public static final int order_detail_orderNum=0x7f0a00ef;
        public static final int order_detail_orderTime=0x7f0a00ee;
        public static final int order_detail_orderfee=0x7f0a00f0;
        public static final int order_detail_title=0x7f0a00ec;
        public static final int order_detail_yhprice=0x7f0a00e9;
        public static final int order_detail_ylprice=0x7f0a00ea;
        public static final int order_item_img=0x7f0a00f2;
        public static final int order_item_num=0x7f0a00f5;
        public static final int order_item_state=0x7f0a00f6;
        public static final int order_item_time=0x7f0a00f4;
        public static final int order_item_title=0x7f0a00f3;
        public static final int order_num=0x7f0a0007;
        public static final int order_phone=0x7f0a0063;
        public static final int order_title=0x7f0a0006;
        public static final int order_total=0x7f0a0008;
        public static final int pb_loading=0x7f0a0113;
        public static final int photo_user=0x7f0a0049;
        public static final int pro_submit_address=0x7f0a0076;
        public static final int pro_submit_contactor=0x7f0a0072;
        public static final int pro_submit_num=0x7f0a006e;
        public static final int pro_submit_phone=0x7f0a0074;
        public static final int pro_submit_price=0x7f0a006c;
        public static final int pro_submit_title=0x7f0a006b;
        public static final int pro_submit_total=0x7f0a0070;
        public static final int register_first_step=0x7f0a007f;
        public static final int register_next=0x7f0a0081;
        public static final int register_password=0x7f0a0087;
        public static final int register_phone=0x7f0a0080;
        public static final int register_second_step=0x7f0a0082;
        public static final int register_submit=0x7f0a0089;
        public static final int register_tip=0x7f0a0083;
        public static final int register_volidCode=0x7f0a0084;
        public static final int reward_item_img=0x7f0a010d;
        public static final int reward_item_state=0x7f0a0110;
        public static final int reward_item_time=0x7f0a010f;
        public static final int reward_item_title=0x7f0a010e;
        public static final int rigister_nicky=0x7f0a0085;
        public static final int step_next=0x7f0a0033;
        public static final int tabNav=0x7f0a0043;
        public static final int tv_count=0x7f0a008c;
        public static final int tv_title=0x7f0a008a;
        public static final int user_manage=0x7f0a008f;
        public static final int user_nicky=0x7f0a004b;
        public static final int user_phone=0x7f0a004a;
        public static final int viewpager=0x7f0a0055;
        public static final int vp_imgs=0x7f0a008b;
        public static final int webView=0x7f0a008e;
        public static final int webview_con=0x7f0a0056;
        public static final int xlistview=0x7f0a0005;
        public static final int xlistview_footer_content=0x7f0a0116;
        public static final int xlistview_footer_hint_textview=0x7f0a0118;
        public static final int xlistview_footer_progressbar=0x7f0a0117;
        public static final int xlistview_header_arrow=0x7f0a011d;
        public static final int xlistview_header_content=0x7f0a0119;
        public static final int xlistview_header_hint_textview=0x7f0a011b;
        public static final int xlistview_header_progressbar=0x7f0a011e;
        public static final int xlistview_header_text=0x7f0a011a;
        public static final int xlistview_header_time=0x7f0a011c;
    }
    public static final class layout {
        public static final int activity_alter_pwd=0x7f030000;
        public static final int activity_charge_list=0x7f030001;
        public static final int activity_charge_order_pay=0x7f030002;
        public static final int activity_comment_product=0x7f030003;
        public static final int activity_edit_hot_cate=0x7f030004;
        public static final int activity_edit_pluralize=0x7f030005;
        public static final int activity_edit_pluralize_cate=0x7f030006;
        public static final int activity_edit_second=0x7f030007;
        public static final int activity_edit_second_cate=0x7f030008;
        public static final int activity_enterprise=0x7f030009;
        public static final int activity_enterprise_detail=0x7f03000a;
        public static final int activity_enterprise_item=0x7f03000b;
        public static final int activity_feedback=0x7f03000c;
        public static final int activity_find_pwd=0x7f03000d;
        public static final int activity_game_list=0x7f03000e;
        public static final int activity_hot_comment=0x7f03000f;
        public static final int activity_hot_detail=0x7f030010;
        public static final int activity_hot_publish=0x7f030011;
        public static final int activity_login=0x7f030012;
        public static final int activity_main=0x7f030013;
        public static final int activity_my_info=0x7f030014;
        public static final int activity_my_pub=0x7f030015;
        public static final int activity_my_reward=0x7f030016;
        public static final int activity_my_score=0x7f030017;
        public static final int activity_myfav=0x7f030018;
        public static final int activity_myorder_list=0x7f030019;
        public static final int activity_notice=0x7f03001a;
        public static final int activity_notice_detail=0x7f03001b;
        public static final int activity_order_detail=0x7f03001c;
        public static final int activity_pro_comment=0x7f03001d;
        public static final int activity_pro_list=0x7f03001e;
        public static final int activity_pro_order_pay=0x7f03001f;
        public static final int activity_pro_pluralize_detail=0x7f030020;
        public static final int activity_pro_second_detail=0x7f030021;
        public static final int activity_pro_shop_detail=0x7f030022;
        public static final int activity_pro_submit=0x7f030023;
        public static final int activity_register=0x7f030024;
        public static final int activity_reward_detail=0x7f030025;
        public static final int activity_scroll_img=0x7f030026;
        public static final int activity_splash=0x7f030027;
        public static final int activity_us=0x7f030028;
        public static final int activity_user_manage=0x7f030029;
        public static final int activity_webdetail=0x7f03002a;
        public static final int alipay=0x7f03002b;
        public static final int alipay_title=0x7f03002c;
        public static final int dialog_alert=0x7f03002d;
        public static final int dialog_authorize=0x7f03002e;
        public static final int dialog_confirm=0x7f03002f;
        public static final int dialog_imageselect=0x7f030030;
        public static final int dialog_loading=0x7f030031;
        public static final int dialog_lottery=0x7f030032;
        public static final int dialog_share=0x7f030033;
        public static final int dialog_share_content=0x7f030034;
        public static final int fragment_employ=0x7f030035;
        public static final int fragment_enjoy_detail2=0x7f030036;
        public static final int fragment_home=0x7f030037;
        public static final int fragment_hot=0x7f030038;
        public static final int fragment_my_score=0x7f030039;
        public static final int fragment_score_list=0x7f03003a;
        public static final int fragment_sqk=0x7f03003b;
        public static final int fragment_user=0x7f03003c;
        public static final int imgrollview=0x7f03003d;
        public static final int logout_btn_bg=0x7f03003e;
        public static final int row_key_value=0x7f03003f;
        public static final int row_key_value2=0x7f030040;
        public static final int view_charge_list_item=0x7f030041;
        public static final int view_detail_top_item=0x7f030042;
        public static final int view_employ_item=0x7f030043;
        public static final int view_empty=0x7f030044;
        public static final int view_enterprise_cate_item=0x7f030045;
        public static final int view_enterprise_con_item=0x7f030046;
        public static final int view_enterprise_item=0x7f030047;
        public static final int view_fav_item=0x7f030048;
        public static final int view_game_item=0x7f030049;
        public static final int view_home_cate_item=0x7f03004a;
        public static final int view_home_indicator_item=0x7f03004b;
        public static final int view_home_tj_cate_item=0x7f03004c;
        public static final int view_hot_detail_comment=0x7f03004d;
        public static final int view_hot_img_item=0x7f03004e;
        public static final int view_hot_item=0x7f03004f;
        public static final int view_list_cate_item=0x7f030050;
        public static final int view_lottery=0x7f030051;
        public static final int view_nav_1=0x7f030052;
        public static final int view_nav_2=0x7f030053;
        public static final int view_nav_3=0x7f030054;
        public static final int view_nav_4=0x7f030055;
        public static final int view_notice_item=0x7f030056;
        public static final int view_order_detail_item=0x7f030057;
        public static final int view_order_list_item=0x7f030058;
        public static final int view_p2pluralize_detail_con_item=0x7f030059;
        public static final int view_p2second_detail_con_item=0x7f03005a;
        public static final int view_p2shop_detail_buy_item=0x7f03005b;
        public static final int view_p2shop_detail_con_item=0x7f03005c;
        public static final int view_pdetail_checkcomment_item=0x7f03005d;
        public static final int view_pluralize_indicator_item=0x7f03005e;
        public static final int view_pluralize_indicator_item2=0x7f03005f;
        public static final int view_pro_comment_item=0x7f030060;
        public static final int view_pro_item=0x7f030061;
        public static final int view_pro_pluralize_item=0x7f030062;
        public static final int view_pro_recruit_item=0x7f030063;
        public static final int view_pro_second_item=0x7f030064;
        public static final int view_pro_shop_item=0x7f030065;
        public static final int view_pub_item=0x7f030066;
        public static final int view_recruit_cate_item=0x7f030067;
        public static final int view_reward_detail_con_item=0x7f030068;
        public static final int view_reward_item=0x7f030069;
        public static final int view_score_item=0x7f03006a;
        public static final int view_scroll_img_item=0x7f03006b;
        public static final int view_second_img_item=0x7f03006c;
        public static final int view_share_item=0x7f03006d;
        public static final int view_sort_list_item=0x7f03006e;
        public static final int xlistview_footer=0x7f03006f;
        public static final int xlistview_header=0x7f030070;
    }
    public static final class anim {
        public static final int loading=0x7f040000;
    }
    public static final class raw {
        public static final int fail=0x7f050000;
        public static final int right=0x7f050001;
    }
    public static final class string {
        public static final int action_settings=0x7f07005a;
        public static final int all=0x7f07005f;
        public static final int alter_password=0x7f07004b;
        public static final int app_exit=0x7f07005c;
        public static final int app_name=0x7f070051;
        public static final int bottom_employ=0x7f07002f;
        public static final int bottom_home=0x7f07002d;
        public static final int bottom_hot=0x7f07002e;
        public static final int bottom_user=0x7f070030;
        public static final int cancel=0x7f070002;
        public static final int cancel_install_alipay=0x7f070009;
        public static final int cancel_install_msp=0x7f070008;
        public static final int cancel_ordr=0x7f070029;
        public static final int comment_detail=0x7f070015;
        public static final int confirm_title=0x7f070000;
        public static final int content_description_icon=0x7f070003;
        public static final int copy=0x7f070038;
        public static final int download=0x7f070006;
        public static final int download_fail=0x7f070007;
        public static final int employ_title=0x7f07002a;
        public static final int ensure=0x7f070001;
        public static final int error_pro_not_load=0x7f07000e;
        public static final int fav=0x7f070010;
        public static final int faving=0x7f07000f;
        public static final int forget_pwd=0x7f070046;
        public static final int hello_world=0x7f070052;
        public static final int install_alipay=0x7f07000c;
        public static final int install_msp=0x7f07000b;
        public static final int loading=0x7f07005d;
        public static final int login=0x7f070034;
        public static final int login_pwd_hint=0x7f070045;
        public static final int login_un_hint=0x7f070044;
        public static final int must_by=0x7f070012;
        public static final int order_info=0x7f07001c;
        public static final int pay_order=0x7f070028;
        public static final int phone=0x7f070014;
        public static final int phone2=0x7f07002b;
        public static final int pluralize_indecator_txt1=0x7f070064;
        public static final int pluralize_indecator_txt2=0x7f070065;
        public static final int pluralize_pub=0x7f070066;
        public static final int private_manage=0x7f07004c;
        public static final int pro_order_info_address=0x7f070025;
        public static final int pro_order_info_contactor=0x7f070023;
        public static final int pro_order_info_label=0x7f070022;
        public static final int pro_order_info_phone=0x7f070024;
        public static final int pro_order_label=0x7f07001d;
        public static final int pro_order_num=0x7f070020;
        public static final int pro_order_phone=0x7f070026;
        public static final int pro_order_phone_alter=0x7f070027;
        public static final int pro_order_price=0x7f07001f;
        public static final int pro_order_title=0x7f07001e;
        public static final int pro_order_total=0x7f070021;
        public static final int processing=0x7f070005;
        public static final int pub=0x7f070063;
        public static final int pub_comment=0x7f070068;
        public static final int qq=0x7f07002c;
        public static final int redo=0x7f07000a;
        public static final int refresh=0x7f070004;
        public static final int reg=0x7f070035;
        public static final int reg_acode_btn=0x7f07004a;
        public static final int reg_acode_hint=0x7f070049;
        public static final int reg_pwd_hint=0x7f070048;
        public static final int reg_un_hint=0x7f070047;
        public static final int rm_all_indicator_txt=0x7f070032;
        public static final int second_pub=0x7f070067;
        public static final int select_contactor=0x7f07001b;
        public static final int select_pay_type=0x7f070018;
        public static final int select_yl_type=0x7f07001a;
        public static final int select_zfb_type=0x7f070019;
        public static final int shop_detail=0x7f070011;
        public static final int sort=0x7f07005e;
        public static final int submit=0x7f070061;
        public static final int submit2=0x7f070062;
        public static final int submit_order=0x7f070016;
        public static final int submit_pay=0x7f070017;
        public static final int tip=0x7f070060;
        public static final int title_activity_main=0x7f07005b;
        public static final int title_activity_splash=0x7f070059;
        public static final int title_shop_detail=0x7f07000d;
        public static final int tj_indicator_txt=0x7f070031;
        public static final int to_comment=0x7f070013;
        public static final int update=0x7f070036;
        public static final int update2=0x7f070037;
        public static final int user=0x7f070033;
        public static final int user_about=0x7f070041;
        public static final int user_deposit=0x7f07003c;
        public static final int user_feedback=0x7f070040;
        public static final int user_manage=0x7f07004d;
        public static final int user_nicky=0x7f070050;
        public static final int user_no_login=0x7f070043;
        public static final int user_order=0x7f07003d;
        public static final int user_phone=0x7f07004f;
        public static final int user_pri=0x7f07003a;
        public static final int user_pub=0x7f07003f;
        public static final int user_quit=0x7f07004e;
        public static final int user_reg=0x7f070039;
        public static final int user_reward=0x7f07003e;
        public static final int user_store=0x7f07003b;
        public static final int user_version=0x7f070042;
        public static final int xlistview_footer_hint_normal=0x7f070057;
        public static final int xlistview_footer_hint_ready=0x7f070058;
        public static final int xlistview_header_hint_loading=0x7f070055;
        public static final int xlistview_header_hint_normal=0x7f070053;
        public static final int xlistview_header_hint_ready=0x7f070054;
        public static final int xlistview_header_last_time=0x7f070056;
    }
    public static final class style {
        public static final int AlertDialog=0x7f080002;
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int AuthorizeDialog=0x7f080009;
        public static final int ConfirmDialog=0x7f080008;
        public static final int ImageSelectDialog=0x7f08000a;
        public static final int LoadingDialog=0x7f080004;
        public static final int LotteryDialog=0x7f080005;
        public static final int ShareContentDialog=0x7f080007;
        public static final int ShareDialog=0x7f080006;
        public static final int SplashActivityTheme=0x7f080003;
    }
    public static final class styleable {
        /**
         * border的颜色
         *
         * <p>May be a color value, in the form of "<code>#</code><i>rgb</i>",
         * "<code>#</code><i>argb</i>", "<code>#</code><i>rrggbb</i>", or
         * "<code>#</code><i>aarrggbb</i>".
         */
        public static final int CircleImageView_border_color = 1;
        /**
         * border的宽度
         *
         * <p>Must be a dimension value, which is a floating point number appended with a units such as "<code>sp</code>".
         */
        public static final int CircleImageView_border_width = 0;
        public static final int[] CircleImageView = {
            0x7f010000, 0x7f010001
        };
    }
}
