package jalrabex.ulooki;

/**
 * Wrapper for resource IDs.
 *
 * For each type of resource there is an R subclass (for example, R.drawable for all drawable resources)
 * and for each resource of that type there is a static integer (for example, R.drawable.icon).
 * This integer is the resource ID with which the resource can be retrieved.
 */
public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int disappear=0x7f040001;
        public static final int fade_animation_in=0x7f040002;
        public static final int fade_animation_out=0x7f040003;
        public static final int grow_from_bottom=0x7f040004;
        public static final int grow_from_bottomleft_to_topright=0x7f040005;
        public static final int grow_from_bottomright_to_topleft=0x7f040006;
        public static final int grow_from_top=0x7f040007;
        public static final int grow_from_topleft_to_bottomright=0x7f040008;
        public static final int grow_from_topright_to_bottomleft=0x7f040009;
        public static final int pump_bottom=0x7f04000a;
        public static final int pump_top=0x7f04000b;
        public static final int rail=0x7f04000c;
        public static final int rotate_animation_l=0x7f04000d;
        public static final int rotate_animation_r=0x7f04000e;
        public static final int shake=0x7f04000f;
        public static final int shrink_from_bottom=0x7f040010;
        public static final int shrink_from_bottomleft_to_topright=0x7f040011;
        public static final int shrink_from_bottomright_to_topleft=0x7f040012;
        public static final int shrink_from_top=0x7f040013;
        public static final int shrink_from_topleft_to_bottomright=0x7f040014;
        public static final int shrink_from_topright_to_bottomleft=0x7f040015;
        public static final int slide_left=0x7f040016;
        public static final int slide_right=0x7f040017;
    }
    public static final class array {
        public static final int Secret_Questions=0x7f060000;
    }
    public static final class attr {
        public static final int adapterViewBackground=0x7f010000;
        public static final int headerBackground=0x7f010001;
        public static final int headerTextColor=0x7f010002;
        public static final int mode=0x7f010003;
    }
    public static final class color {
        public static final int black=0x7f080002;
        public static final int blue=0x7f08000b;
        public static final int blue1=0x7f08000c;
        public static final int blue2=0x7f08000d;
        public static final int charcoal=0x7f080005;
        public static final int clear=0x7f080022;
        public static final int darkblue=0x7f08000e;
        public static final int darkgray1=0x7f080003;
        public static final int darkgray2=0x7f080004;
        public static final int darkred=0x7f08000a;
        public static final int gold=0x7f08001b;
        public static final int gray=0x7f080014;
        public static final int green1=0x7f08000f;
        public static final int green2=0x7f080010;
        public static final int green3=0x7f080011;
        public static final int ltgray1=0x7f080015;
        public static final int ltgray2=0x7f080016;
        public static final int notepad_lines=0x7f080018;
        public static final int notepad_margin=0x7f080019;
        public static final int notepad_paper=0x7f080017;
        public static final int notepad_text=0x7f08001a;
        public static final int offwhite=0x7f080001;
        public static final int purple=0x7f080012;
        public static final int red=0x7f080006;
        public static final int red1=0x7f080007;
        public static final int red2=0x7f080008;
        public static final int red3=0x7f080009;
        public static final int translucent_black=0x7f08001d;
        public static final int translucent_black_old=0x7f08001c;
        public static final int translucent_blue=0x7f08001e;
        public static final int translucent_clear=0x7f080021;
        public static final int translucent_white=0x7f08001f;
        public static final int translucent_white_dark=0x7f080020;
        public static final int white=0x7f080000;
        public static final int yellow=0x7f080013;
    }
    public static final class drawable {
        public static final int abuse=0x7f020000;
        public static final int abuse_old=0x7f020001;
        public static final int abusemenu=0x7f020002;
        public static final int action_item_btn=0x7f020003;
        public static final int action_item_selected=0x7f020004;
        public static final int addblockuser=0x7f020005;
        public static final int addblockusermenu=0x7f020006;
        public static final int addfav=0x7f020007;
        public static final int addfav2=0x7f020008;
        public static final int addfavoriteusermenu=0x7f020009;
        public static final int addfavsmall=0x7f02000a;
        public static final int addfavsmall2=0x7f02000b;
        public static final int addfavuser=0x7f02000c;
        public static final int addrating=0x7f02000d;
        public static final int addrating2=0x7f02000e;
        public static final int addratingmenu=0x7f02000f;
        public static final int aluminum_back=0x7f020010;
        public static final int arrow_down=0x7f020011;
        public static final int arrow_up=0x7f020012;
        public static final int back_arrow=0x7f020013;
        public static final int back_plate=0x7f020014;
        public static final int back_plate2=0x7f020015;
        public static final int back_plate3=0x7f020016;
        public static final int back_plate3_old=0x7f020017;
        public static final int backrepeat=0x7f020018;
        public static final int black_outline_button=0x7f020019;
        public static final int black_trans_background=0x7f02001a;
        public static final int blue_button=0x7f02001b;
        public static final int blue_outline_button=0x7f02001c;
        public static final int border_black_round=0x7f02001d;
        public static final int border_blackoil=0x7f02001e;
        public static final int border_clean_round=0x7f02001f;
        public static final int border_cube=0x7f020020;
        public static final int border_dirt=0x7f020021;
        public static final int border_film=0x7f020022;
        public static final int border_film_slide=0x7f020023;
        public static final int border_hassel1=0x7f020024;
        public static final int border_moviefilm=0x7f020025;
        public static final int border_negative=0x7f020026;
        public static final int border_paper=0x7f020027;
        public static final int border_sand1=0x7f020028;
        public static final int border_tiny1=0x7f020029;
        public static final int border_weave=0x7f02002a;
        public static final int border_white_round=0x7f02002b;
        public static final int button_crop=0x7f02002c;
        public static final int button_film=0x7f02002d;
        public static final int button_frame=0x7f02002e;
        public static final int button_layer=0x7f02002f;
        public static final int button_rotate=0x7f020030;
        public static final int cam_button=0x7f020031;
        public static final int camera=0x7f020032;
        public static final int cameraselect=0x7f020033;
        public static final int capture=0x7f020034;
        public static final int center_button=0x7f020035;
        public static final int circlebow=0x7f020036;
        public static final int circles=0x7f020037;
        public static final int clear=0x7f020038;
        public static final int close=0x7f020039;
        public static final int comment=0x7f02003a;
        public static final int comment2=0x7f02003b;
        public static final int comment_button=0x7f02003c;
        public static final int commentmenu=0x7f02003d;
        public static final int dark_gray_outline_button=0x7f02003e;
        public static final int downloadimagemenu=0x7f02003f;
        public static final int drop_shadow=0x7f020040;
        public static final int fade_trans_background=0x7f020041;
        public static final int film_burn=0x7f020042;
        public static final int gallery=0x7f020043;
        public static final int gallery_selected_default=0x7f020044;
        public static final int galleryselect=0x7f020045;
        public static final int getgallery=0x7f020046;
        public static final int gray_button=0x7f020047;
        public static final int green2_outline_button=0x7f020048;
        public static final int green_outline_button=0x7f020049;
        public static final int grid_selector=0x7f02004a;
        public static final int grid_selector_old=0x7f02004b;
        public static final int headericon=0x7f02004c;
        public static final int headericon_new=0x7f02004d;
        public static final int hotspotmenu=0x7f02004e;
        public static final int icon=0x7f02004f;
        public static final int icon_comment_small=0x7f020050;
        public static final int image_border=0x7f020051;
        public static final int image_empty=0x7f020052;
        public static final int image_empty_large=0x7f020053;
        public static final int image_empty_small=0x7f020054;
        public static final int image_filled=0x7f020055;
        public static final int image_filled_large=0x7f020056;
        public static final int image_filled_small=0x7f020057;
        public static final int image_rating_bar_full=0x7f020058;
        public static final int image_rating_bar_full_small=0x7f020059;
        public static final int image_ratingbar_full_empty=0x7f02005a;
        public static final int image_ratingbar_full_empty_small=0x7f02005b;
        public static final int image_ratingbar_full_filled=0x7f02005c;
        public static final int image_ratingbar_full_filled_small=0x7f02005d;
        public static final int imageerror=0x7f02005e;
        public static final int info=0x7f02005f;
        public static final int info_large=0x7f020060;
        public static final int left_button=0x7f020061;
        public static final int list_selector=0x7f020062;
        public static final int ltgray_button=0x7f020063;
        public static final int more_options=0x7f020064;
        public static final int mygallery=0x7f020065;
        public static final int nav_button=0x7f020066;
        public static final int nearby=0x7f020067;
        public static final int oldtime=0x7f020068;
        public static final int overlay_1979=0x7f020069;
        public static final int overlay_angeldust=0x7f02006a;
        public static final int overlay_aurora=0x7f02006b;
        public static final int overlay_cool_glow=0x7f02006c;
        public static final int overlay_fract=0x7f02006d;
        public static final int overlay_grunge=0x7f02006e;
        public static final int overlay_landsky=0x7f02006f;
        public static final int overlay_lexie=0x7f020070;
        public static final int overlay_lomo=0x7f020071;
        public static final int overlay_morningbird=0x7f020072;
        public static final int overlay_nasa=0x7f020073;
        public static final int overlay_rose_glow=0x7f020074;
        public static final int overlay_swirl=0x7f020075;
        public static final int overlay_universe=0x7f020076;
        public static final int overlay_verde=0x7f020077;
        public static final int overlay_vignette1=0x7f020078;
        public static final int overlay_vignette2=0x7f020079;
        public static final int overlay_vignette3=0x7f02007a;
        public static final int picturebackground_black=0x7f02007b;
        public static final int picturebackground_blue=0x7f02007c;
        public static final int picturebackground_charcoal=0x7f02007d;
        public static final int picturebackground_green=0x7f02007e;
        public static final int picturebackground_leather=0x7f02007f;
        public static final int picturebackground_red=0x7f020080;
        public static final int popup=0x7f020081;
        public static final int profile_background_bottom=0x7f020082;
        public static final int profile_background_top=0x7f020083;
        public static final int profilehead=0x7f020084;
        public static final int profileheadsmall=0x7f020085;
        public static final int pulltorefresh_down_arrow=0x7f020086;
        public static final int pulltorefresh_up_arrow=0x7f020087;
        public static final int purple_outline_button=0x7f020088;
        public static final int quick_button=0x7f020089;
        public static final int quickaction_arrow_down=0x7f02008a;
        public static final int quickaction_arrow_up=0x7f02008b;
        public static final int quickaction_background=0x7f02008c;
        public static final int quickaction_bottom_frame=0x7f02008d;
        public static final int quickaction_slider_background=0x7f02008e;
        public static final int quickaction_slider_btn=0x7f02008f;
        public static final int quickaction_slider_btn_normal=0x7f020090;
        public static final int quickaction_slider_btn_on=0x7f020091;
        public static final int quickaction_slider_btn_pressed=0x7f020092;
        public static final int quickaction_slider_btn_selected=0x7f020093;
        public static final int quickaction_slider_grip_left=0x7f020094;
        public static final int quickaction_slider_grip_right=0x7f020095;
        public static final int quickaction_top_frame=0x7f020096;
        public static final int recent=0x7f020097;
        public static final int red_button=0x7f020098;
        public static final int red_outline_button=0x7f020099;
        public static final int refresh=0x7f02009a;
        public static final int refreshbtn=0x7f02009b;
        public static final int remove_my_image=0x7f02009c;
        public static final int removeblockusermenu=0x7f02009d;
        public static final int removefavimagemenu=0x7f02009e;
        public static final int removefavoriteusermenu=0x7f02009f;
        public static final int right_button=0x7f0200a0;
        public static final int savesd=0x7f0200a1;
        public static final int savesdmenu=0x7f0200a2;
        public static final int settings=0x7f0200a3;
        public static final int share=0x7f0200a4;
        public static final int spinner_background=0x7f0200a5;
        public static final int stub_black=0x7f0200a6;
        public static final int stub_gray=0x7f0200a7;
        public static final int stub_gray_old=0x7f0200a8;
        public static final int stub_white=0x7f0200a9;
        public static final int termsofservice=0x7f0200aa;
        public static final int textfield_default=0x7f0200ab;
        public static final int ulooki_watermark=0x7f0200ac;
        public static final int ulookibackground_black=0x7f0200ad;
        public static final int ulookibackground_blue=0x7f0200ae;
        public static final int ulookibackground_charcoal=0x7f0200af;
        public static final int ulookibackground_green_wood=0x7f0200b0;
        public static final int ulookibackground_leather=0x7f0200b1;
        public static final int upload_ulooki=0x7f0200b2;
        public static final int view=0x7f0200b3;
        public static final int waiticon=0x7f0200b4;
        public static final int white_button=0x7f0200b5;
        public static final int white_trans_background=0x7f0200b6;
        public static final int widget_shape=0x7f0200b7;
        public static final int widget_title_shape=0x7f0200b8;
    }
    public static final class id {
        public static final int AddCommentLabel=0x7f0700c4;
        public static final int CancelAbuseButton=0x7f070051;
        public static final int CancelButton=0x7f070056;
        public static final int CancelSaveToSD=0x7f070099;
        public static final int ClearCacheSettingsButton=0x7f0700ae;
        public static final int CloseInfoButton=0x7f070013;
        public static final int CommentList=0x7f0700c9;
        public static final int CommentText=0x7f07000a;
        public static final int CommentTouch=0x7f0700be;
        public static final int FavCancelButton=0x7f0700b7;
        public static final int FavTitle=0x7f0700b5;
        public static final int FavUsersList=0x7f0700b6;
        public static final int FilterProgressSpinner=0x7f070062;
        public static final int HeadShot=0x7f07007d;
        public static final int HeaderLabel=0x7f07000e;
        public static final int HeaderLabelView=0x7f070021;
        public static final int HeaderLayout=0x7f07004e;
        public static final int HeaderLayoutReg=0x7f07006c;
        public static final int Icon=0x7f070010;
        public static final int Icon1=0x7f07000d;
        public static final int ImageAge=0x7f0700c0;
        public static final int ImageCommentCount=0x7f07002c;
        public static final int ImageDisplay=0x7f0700b3;
        public static final int ImageList=0x7f0700cb;
        public static final int ImagePreviewFilter=0x7f07005e;
        public static final int ImageText=0x7f070060;
        public static final int ImageThumb=0x7f07002a;
        public static final int ImageTitle=0x7f07002d;
        public static final int ImageView02=0x7f0700b9;
        public static final int ImageViewComment=0x7f0700c3;
        public static final int InfoContent=0x7f070012;
        public static final int InfoTitle=0x7f07000f;
        public static final int Item1=0x7f0700d4;
        public static final int Item2=0x7f0700d5;
        public static final int Item3=0x7f0700d6;
        public static final int Item4=0x7f0700d7;
        public static final int Item5=0x7f0700d8;
        public static final int LayoutCommentCount=0x7f07002b;
        public static final int MyAbuseText=0x7f070050;
        public static final int MyCommentText=0x7f070055;
        public static final int MyHeadShot=0x7f07009d;
        public static final int MyLocalityText=0x7f07001a;
        public static final int MyLocationText=0x7f070019;
        public static final int MySaveToSDButton=0x7f07009a;
        public static final int MySaveToSDText=0x7f070098;
        public static final int NoNewCommentLabel=0x7f0700cc;
        public static final int PostAbuseButton=0x7f070052;
        public static final int PostCommentButton=0x7f070057;
        public static final int PostRatingButton=0x7f07006a;
        public static final int PostingDaysOld=0x7f070009;
        public static final int RecentPicsText=0x7f070015;
        public static final int RegHeader2=0x7f070073;
        public static final int RegInstructionsContent=0x7f070074;
        public static final int Registerbutton=0x7f07006e;
        public static final int RelativeLayout02=0x7f070046;
        public static final int RetHeader2=0x7f070089;
        public static final int RetInstructionsContent=0x7f07008a;
        public static final int RetrievePanel=0x7f070091;
        public static final int Retrievebutton=0x7f07006f;
        public static final int SaveSettingsButton=0x7f0700b0;
        public static final int ScreenTitle=0x7f0700cd;
        public static final int ScrollView03=0x7f070053;
        public static final int ScrollViewAbuse=0x7f07004d;
        public static final int ScrollViewInfo=0x7f070011;
        public static final int ScrollViewRegister=0x7f07006b;
        public static final int ScrollViewSaveSD=0x7f070096;
        public static final int TextView01=0x7f0700d2;
        public static final int Title=0x7f070054;
        public static final int TitleAbuse=0x7f07004f;
        public static final int TitleRegistration=0x7f07006d;
        public static final int TitleSaveToSD=0x7f070097;
        public static final int UploadButton=0x7f07005f;
        public static final int UserAlias=0x7f070008;
        public static final int UserAliasfav=0x7f07000c;
        public static final int UserTitle=0x7f07003a;
        public static final int ViewOnlybutton=0x7f070070;
        public static final int WhereAreYouText=0x7f0700b4;
        public static final int abuse=0x7f0700db;
        public static final int agreetermsofservice=0x7f070082;
        public static final int arrow_down=0x7f07004c;
        public static final int arrow_up=0x7f07004b;
        public static final int btnAddRating=0x7f0700ba;
        public static final int btnAppInfo=0x7f07001b;
        public static final int btnBack=0x7f070044;
        public static final int btnCancelRegistration=0x7f070084;
        public static final int btnCancelRetrieval=0x7f070093;
        public static final int btnFindAccount=0x7f07008d;
        public static final int btnGalleryPicture=0x7f07001d;
        public static final int btnMoreOptions=0x7f070036;
        public static final int btnMyPicGallery=0x7f07009e;
        public static final int btnPicCamera=0x7f07007e;
        public static final int btnPicGallery=0x7f07007f;
        public static final int btnPostComment=0x7f0700bb;
        public static final int btnPostFavorite=0x7f0700bc;
        public static final int btnPostPicture=0x7f07001c;
        public static final int btnRecentImages=0x7f070035;
        public static final int btnRefreshGrid=0x7f070031;
        public static final int btnRefreshHome=0x7f070023;
        public static final int btnRegistration=0x7f070083;
        public static final int btnRetrieve=0x7f070092;
        public static final int btnShareImage=0x7f0700bd;
        public static final int btnShowTerms=0x7f070081;
        public static final int btnShowTermsSettings=0x7f0700af;
        public static final int btnViewCloudPictures=0x7f07001f;
        public static final int btnViewHotSpots=0x7f07001e;
        public static final int btncrop=0x7f07005a;
        public static final int btnfilm=0x7f07005b;
        public static final int btnframes=0x7f07005d;
        public static final int btnoverlays=0x7f07005c;
        public static final int btnregister=0x7f070032;
        public static final int btnrotate=0x7f070059;
        public static final int close=0x7f0700da;
        public static final int commentCount=0x7f0700c8;
        public static final int commentList=0x7f0700c5;
        public static final int commentText=0x7f0700c7;
        public static final int default_secret_question=0x7f07007a;
        public static final int emailaddress=0x7f070077;
        public static final int footer=0x7f070068;
        public static final int gridlabelscheck=0x7f0700ad;
        public static final int gridview=0x7f070002;
        public static final int header2=0x7f070066;
        public static final int iconimage=0x7f070020;
        public static final int idProgressBar=0x7f070029;
        public static final int image=0x7f070024;
        public static final int image1=0x7f0700cf;
        public static final int image2=0x7f0700d0;
        public static final int image3=0x7f0700d1;
        public static final int imagetotalcount=0x7f07003c;
        public static final int imagetotalcountlabel=0x7f07003d;
        public static final int imagetotalstars=0x7f070042;
        public static final int imagetotalstarslabel=0x7f070043;
        public static final int imagetotalviews=0x7f07003f;
        public static final int imagetotalviewslabel=0x7f070040;
        public static final int imageuser=0x7f070028;
        public static final int imgfade=0x7f070047;
        public static final int iv_icon=0x7f070005;
        public static final int key1=0x7f070003;
        public static final int key2=0x7f070004;
        public static final int layoutcomments=0x7f070033;
        public static final int location=0x7f0700a3;
        public static final int lockportrait=0x7f0700ab;
        public static final int mRegistrationFrame=0x7f070071;
        public static final int mRetrievalFrame=0x7f070088;
        public static final int mcommentframe=0x7f0700c2;
        public static final int mfilterpicframe=0x7f070058;
        public static final int mhomeframe=0x7f070014;
        public static final int mimageframe=0x7f07002e;
        public static final int mimagelist=0x7f0700ca;
        public static final int mpicframe=0x7f0700b8;
        public static final int msettingsframe=0x7f07009b;
        public static final int myFiltertitle=0x7f070061;
        public static final int myGrid=0x7f07002f;
        public static final int myGridUser=0x7f070039;
        public static final int myHometitle=0x7f070022;
        public static final int myPreViewGrid=0x7f070017;
        public static final int myRegistrationtitle=0x7f070085;
        public static final int myRetrievaltitle=0x7f070094;
        public static final int mySettingstitle=0x7f0700b1;
        public static final int myappinfo=0x7f0700dd;
        public static final int myavitar=0x7f07009c;
        public static final int myquerytitle=0x7f070030;
        public static final int mysubtitle=0x7f0700ce;
        public static final int newCommentTouch=0x7f070034;
        public static final int panel1=0x7f070072;
        public static final int panel3=0x7f070086;
        public static final int portraitcheck=0x7f0700ac;
        public static final int postButton=0x7f0700c6;
        public static final int post_to_url=0x7f07009f;
        public static final int profileimage=0x7f070007;
        public static final int profileimagefav=0x7f07000b;
        public static final int progressSpinner=0x7f070016;
        public static final int progressSpinner2=0x7f0700c1;
        public static final int progressSpinner3=0x7f070038;
        public static final int progressSpinner4=0x7f070087;
        public static final int progressSpinner5=0x7f070095;
        public static final int progressSpinner6=0x7f070045;
        public static final int progressSpinnerLoc=0x7f070018;
        public static final int pullDownFromTop=0x7f070000;
        public static final int pullUpFromBottom=0x7f070001;
        public static final int pull_to_refresh_image=0x7f070065;
        public static final int pull_to_refresh_progress=0x7f070064;
        public static final int pull_to_refresh_text=0x7f070063;
        public static final int radioBlack=0x7f0700aa;
        public static final int radioBlue=0x7f0700a8;
        public static final int radioCharcoal=0x7f0700a9;
        public static final int radioGreen=0x7f0700a7;
        public static final int radioLocCourse=0x7f0700a4;
        public static final int radioLocFine=0x7f0700a5;
        public static final int radioRed=0x7f0700a6;
        public static final int ratingbar=0x7f0700bf;
        public static final int ratingbaritem=0x7f070027;
        public static final int ratingbarlarge=0x7f070069;
        public static final int ratingdisplay=0x7f070041;
        public static final int ret_text_email=0x7f07008c;
        public static final int ret_text_secret_answer=0x7f070090;
        public static final int retemailaddress=0x7f07008b;
        public static final int retsecretquestion=0x7f07008f;
        public static final int retsecretquestionlabel=0x7f07008e;
        public static final int savetosd=0x7f0700dc;
        public static final int scroll=0x7f070067;
        public static final int scroller=0x7f070049;
        public static final int secretquestion=0x7f070079;
        public static final int selectavatar=0x7f07007c;
        public static final int selector_item=0x7f0700d3;
        public static final int settings=0x7f0700d9;
        public static final int spinnerTarget=0x7f0700b2;
        public static final int termsofservice=0x7f070080;
        public static final int text_email=0x7f070078;
        public static final int text_post_to_url=0x7f0700a0;
        public static final int text_secret_answer=0x7f07007b;
        public static final int text_userkey=0x7f0700a2;
        public static final int text_username=0x7f070076;
        public static final int textbottom=0x7f070025;
        public static final int texttop=0x7f070026;
        public static final int tracks=0x7f07004a;
        public static final int tv_title=0x7f070006;
        public static final int txtLabel=0x7f070048;
        public static final int uploaddisplay=0x7f07003b;
        public static final int userkey=0x7f0700a1;
        public static final int username=0x7f070075;
        public static final int vieweddisplay=0x7f07003e;
        public static final int waitprogress=0x7f070037;
    }
    public static final class layout {
        public static final int action_item=0x7f030000;
        public static final int action_item2=0x7f030001;
        public static final int action_item_horizontal=0x7f030002;
        public static final int action_item_vertical=0x7f030003;
        public static final int comment_list_item=0x7f030004;
        public static final int fav_user_list_item=0x7f030005;
        public static final int geteuladialog=0x7f030006;
        public static final int getinfodialog=0x7f030007;
        public static final int homescreen=0x7f030008;
        public static final int horiz_separator=0x7f030009;
        public static final int image_grid_item=0x7f03000a;
        public static final int image_list_item=0x7f03000b;
        public static final int imagegrid=0x7f03000c;
        public static final int imagegrid_backup=0x7f03000d;
        public static final int imagegriduser=0x7f03000e;
        public static final int myprogressfade=0x7f03000f;
        public static final int popup_horizontal=0x7f030010;
        public static final int popup_vertical=0x7f030011;
        public static final int postabuseimagedialog=0x7f030012;
        public static final int postcommentimagedialog=0x7f030013;
        public static final int previewfiltersinglepic=0x7f030014;
        public static final int pull_to_refresh_header=0x7f030015;
        public static final int quickaction=0x7f030016;
        public static final int quickaction2=0x7f030017;
        public static final int quickaction2_backup=0x7f030018;
        public static final int ratingimagedialog=0x7f030019;
        public static final int registerdecidedialog=0x7f03001a;
        public static final int registration=0x7f03001b;
        public static final int retrieval=0x7f03001c;
        public static final int savetosddialog=0x7f03001d;
        public static final int settings=0x7f03001e;
        public static final int spinnerlayout=0x7f03001f;
        public static final int uploadimagedialog=0x7f030020;
        public static final int viewblockedusersdialog=0x7f030021;
        public static final int viewcloudsinglepic=0x7f030022;
        public static final int viewcloudsinglepiccomment=0x7f030023;
        public static final int viewcommentimagedialog=0x7f030024;
        public static final int viewfavusersdialog=0x7f030025;
        public static final int viewimagecommentlist=0x7f030026;
        public static final int widget_layout_black=0x7f030027;
        public static final int widget_layout_blue=0x7f030028;
        public static final int widget_layout_brown=0x7f030029;
        public static final int widget_layout_charcoal=0x7f03002a;
        public static final int widget_layout_green=0x7f03002b;
    }
    public static final class menu {
        public static final int contextmenublockeduser=0x7f0b0000;
        public static final int contextmenudefault=0x7f0b0001;
        public static final int contextmenufavimages=0x7f0b0002;
        public static final int contextmenufavoriteuser=0x7f0b0003;
        public static final int contextmenumyimages=0x7f0b0004;
        public static final int contextmenuuserimages=0x7f0b0005;
        public static final int homenavmenu=0x7f0b0006;
        public static final int imagenavmenu=0x7f0b0007;
        public static final int imagenavusermenu=0x7f0b0008;
        public static final int viewnavmenu=0x7f0b0009;
    }
    public static final class string {
        public static final int abuse=0x7f090006;
        public static final int addfavorite=0x7f09001a;
        public static final int adduserblocked=0x7f090015;
        public static final int adduserfavorites=0x7f090014;
        public static final int app_name=0x7f090004;
        public static final int appinfo=0x7f09000e;
        public static final int choose_secret_question=0x7f090023;
        public static final int clearcache=0x7f09001c;
        public static final int close=0x7f090011;
        public static final int company_text=0x7f090021;
        public static final int eula=0x7f090027;
        public static final int favoriteimages=0x7f090012;
        public static final int favoriteusers=0x7f090013;
        public static final int fileIOIssue=0x7f090005;
        public static final int getuserimages=0x7f090020;
        public static final int hotspots=0x7f09001b;
        public static final int imageoptions=0x7f09001d;
        public static final int item_from_camera_label=0x7f09001e;
        public static final int item_from_gallery_label=0x7f09001f;
        public static final int loadmore=0x7f090010;
        public static final int myimages=0x7f09000d;
        public static final int nearby=0x7f09000a;
        public static final int no_photo_picked=0x7f090025;
        public static final int photoPickerNotFoundText=0x7f090024;
        public static final int pull_to_refresh_pull_label=0x7f090000;
        public static final int pull_to_refresh_refreshing_label=0x7f090002;
        public static final int pull_to_refresh_release_label=0x7f090001;
        public static final int pull_to_refresh_tap_label=0x7f090003;
        public static final int recent=0x7f090009;
        public static final int refresh=0x7f09000f;
        public static final int removefavorite=0x7f090018;
        public static final int removemyimage=0x7f090019;
        public static final int removeuserblocked=0x7f090017;
        public static final int removeuserfavorites=0x7f090016;
        public static final int savesd=0x7f090026;
        public static final int sd_card_required=0x7f090022;
        public static final int selectgallery=0x7f09000c;
        public static final int settings=0x7f090007;
        public static final int takepic=0x7f09000b;
        public static final int updates=0x7f090028;
        public static final int view=0x7f090008;
    }
    public static final class style {
        public static final int Animations=0x7f0a0002;
        public static final int Animations_PopDownMenu=0x7f0a0003;
        public static final int Animations_PopDownMenu_Center=0x7f0a0007;
        public static final int Animations_PopDownMenu_Left=0x7f0a0004;
        public static final int Animations_PopDownMenu_Reflect=0x7f0a0005;
        public static final int Animations_PopDownMenu_Right=0x7f0a0006;
        public static final int Animations_PopUpMenu=0x7f0a0008;
        public static final int Animations_PopUpMenu_Center=0x7f0a000c;
        public static final int Animations_PopUpMenu_Left=0x7f0a0009;
        public static final int Animations_PopUpMenu_Reflect=0x7f0a000a;
        public static final int Animations_PopUpMenu_Right=0x7f0a000b;
        public static final int imageRatingBar=0x7f0a0000;
        public static final int imageRatingBarSmall=0x7f0a0001;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a PullToRefresh.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #PullToRefresh_adapterViewBackground jalrabex.ulooki:adapterViewBackground}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PullToRefresh_headerBackground jalrabex.ulooki:headerBackground}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PullToRefresh_headerTextColor jalrabex.ulooki:headerTextColor}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PullToRefresh_mode jalrabex.ulooki:mode}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #PullToRefresh_adapterViewBackground
         * @see #PullToRefresh_headerBackground
         * @see #PullToRefresh_headerTextColor
         * @see #PullToRefresh_mode
         */
        public static final int[] PullToRefresh={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
        /**
         * <p>This symbol is the offset where the {@link jalrabex.ulooki.R.attr#adapterViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         *
         * @attr name jalrabex.ulooki:adapterViewBackground
         */
        public static final int PullToRefresh_adapterViewBackground=0;
        /**
         * <p>This symbol is the offset where the {@link jalrabex.ulooki.R.attr#headerBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         *
         * @attr name jalrabex.ulooki:headerBackground
         */
        public static final int PullToRefresh_headerBackground=1;
        /**
         * <p>This symbol is the offset where the {@link jalrabex.ulooki.R.attr#headerTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         *
         * @attr name jalrabex.ulooki:headerTextColor
         */
        public static final int PullToRefresh_headerTextColor=2;
        /**
         * <p>This symbol is the offset where the {@link jalrabex.ulooki.R.attr#mode}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         *
         * @attr name jalrabex.ulooki:mode
         */
        public static final int PullToRefresh_mode=3;
    }
    public static final class xml {
        public static final int widget_info=0x7f050000;
    }
}
