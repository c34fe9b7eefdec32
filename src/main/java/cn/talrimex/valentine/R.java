package cn.talrimex.valentine;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int push_in_from_left=0x7f040000;
        public static final int push_in_from_right=0x7f040001;
        public static final int push_out_to_left=0x7f040002;
        public static final int push_out_to_right=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int b=0x7f020000;
        public static final int back=0x7f020001;
        public static final int button=0x7f020002;
        public static final int camera=0x7f020003;
        public static final int download=0x7f020004;
        public static final int f1=0x7f020005;
        public static final int f10=0x7f020006;
        public static final int f2=0x7f020007;
        public static final int f3=0x7f020008;
        public static final int f4=0x7f020009;
        public static final int f5=0x7f02000a;
        public static final int f6=0x7f02000b;
        public static final int f7=0x7f02000c;
        public static final int f8=0x7f02000d;
        public static final int f9=0x7f02000e;
        public static final int frame=0x7f02000f;
        public static final int gallery=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int icon_button=0x7f020012;
        public static final int left=0x7f020013;
        public static final int preview=0x7f020014;
        public static final int progress_strait=0x7f020015;
        public static final int right=0x7f020016;
        public static final int save=0x7f020017;
        public static final int send=0x7f020018;
        public static final int spinnerring=0x7f020019;
        public static final int t=0x7f02001a;
        public static final int t1=0x7f02001b;
        public static final int t10=0x7f02001c;
        public static final int t11=0x7f02001d;
        public static final int t12=0x7f02001e;
        public static final int t13=0x7f02001f;
        public static final int t14=0x7f020020;
        public static final int t15=0x7f020021;
        public static final int t16=0x7f020022;
        public static final int t17=0x7f020023;
        public static final int t18=0x7f020024;
        public static final int t19=0x7f020025;
        public static final int t2=0x7f020026;
        public static final int t20=0x7f020027;
        public static final int t21=0x7f020028;
        public static final int t22=0x7f020029;
        public static final int t23=0x7f02002a;
        public static final int t24=0x7f02002b;
        public static final int t25=0x7f02002c;
        public static final int t26=0x7f02002d;
        public static final int t27=0x7f02002e;
        public static final int t28=0x7f02002f;
        public static final int t29=0x7f020030;
        public static final int t3=0x7f020031;
        public static final int t30=0x7f020032;
        public static final int t31=0x7f020033;
        public static final int t32=0x7f020034;
        public static final int t33=0x7f020035;
        public static final int t34=0x7f020036;
        public static final int t35=0x7f020037;
        public static final int t36=0x7f020038;
        public static final int t37=0x7f020039;
        public static final int t38=0x7f02003a;
        public static final int t39=0x7f02003b;
        public static final int t4=0x7f02003c;
        public static final int t40=0x7f02003d;
        public static final int t41=0x7f02003e;
        public static final int t42=0x7f02003f;
        public static final int t43=0x7f020040;
        public static final int t44=0x7f020041;
        public static final int t45=0x7f020042;
        public static final int t46=0x7f020043;
        public static final int t47=0x7f020044;
        public static final int t48=0x7f020045;
        public static final int t49=0x7f020046;
        public static final int t5=0x7f020047;
        public static final int t50=0x7f020048;
        public static final int t51=0x7f020049;
        public static final int t52=0x7f02004a;
        public static final int t53=0x7f02004b;
        public static final int t54=0x7f02004c;
        public static final int t55=0x7f02004d;
        public static final int t56=0x7f02004e;
        public static final int t57=0x7f02004f;
        public static final int t58=0x7f020050;
        public static final int t59=0x7f020051;
        public static final int t6=0x7f020052;
        public static final int t60=0x7f020053;
        public static final int t61=0x7f020054;
        public static final int t62=0x7f020055;
        public static final int t63=0x7f020056;
        public static final int t64=0x7f020057;
        public static final int t65=0x7f020058;
        public static final int t66=0x7f020059;
        public static final int t67=0x7f02005a;
        public static final int t68=0x7f02005b;
        public static final int t69=0x7f02005c;
        public static final int t7=0x7f02005d;
        public static final int t70=0x7f02005e;
        public static final int t71=0x7f02005f;
        public static final int t72=0x7f020060;
        public static final int t73=0x7f020061;
        public static final int t74=0x7f020062;
        public static final int t75=0x7f020063;
        public static final int t76=0x7f020064;
        public static final int t77=0x7f020065;
        public static final int t78=0x7f020066;
        public static final int t79=0x7f020067;
        public static final int t8=0x7f020068;
        public static final int t80=0x7f020069;
        public static final int t81=0x7f02006a;
        public static final int t82=0x7f02006b;
        public static final int t83=0x7f02006c;
        public static final int t84=0x7f02006d;
        public static final int t85=0x7f02006e;
        public static final int t86=0x7f02006f;
        public static final int t87=0x7f020070;
        public static final int t9=0x7f020071;
    }
    public static final class id {
        public static final int Square=0x7f07000e;
        public static final int Square1=0x7f070005;
        public static final int adView=0x7f070001;
        public static final int back_btn=0x7f070004;
        public static final int gridview=0x7f070002;
        public static final int imageView1=0x7f070014;
        public static final int imageView2=0x7f070015;
        public static final int imgleft=0x7f070011;
        public static final int imgright=0x7f070013;
        public static final int layout_1=0x7f070018;
        public static final int layout_2=0x7f070019;
        public static final int layout_3=0x7f07001a;
        public static final int layout_4=0x7f07001b;
        public static final int linearLayout3=0x7f070003;
        public static final int linearLayout5=0x7f070007;
        public static final int linearLayout9=0x7f070010;
        public static final int linearLayoutToView=0x7f070000;
        public static final int open_gallery_btn=0x7f07000c;
        public static final int previewImgView=0x7f070006;
        public static final int save_btn=0x7f070009;
        public static final int seekBar1=0x7f070012;
        public static final int select_frame_btn=0x7f07000a;
        public static final int send_btn=0x7f070008;
        public static final int show_preview_btn=0x7f07000d;
        public static final int start_btn=0x7f070016;
        public static final int take_photo_btn=0x7f07000b;
        public static final int viewFlipper1=0x7f070017;
        public static final int zoomControls1=0x7f07000f;
    }
    public static final class layout {
        public static final int choose_frame=0x7f030000;
        public static final int preview_layout=0x7f030001;
        public static final int sec=0x7f030002;
        public static final int start_screen=0x7f030003;
        public static final int work_layout_container=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int bemyval=0x7f050006;
        public static final int choose_gal=0x7f05000c;
        public static final int downloading=0x7f050007;
        public static final int ex=0x7f05000d;
        public static final int hello=0x7f050000;
        public static final int net_error=0x7f05000b;
        public static final int save=0x7f050008;
        public static final int send=0x7f050009;
        public static final int send_title=0x7f050005;
        public static final int start=0x7f05000a;
        public static final int toast_open_fail=0x7f05000e;
        public static final int toast_save_fail=0x7f050003;
        public static final int toast_save_ok=0x7f050002;
        public static final int toast_send_fail=0x7f050004;
    }
    public static final class style {
        public static final int MyCustomProgressStyle=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a HelloGallery.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #HelloGallery_android_galleryItemBackground cn.talrimex.valentine:android_galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #HelloGallery_android_galleryItemBackground
         */
        public static final int[] HelloGallery = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #HelloGallery} array.


          <p>Language Media Type:
          no media type specified
          <p>Java symbol:
          @see android.R.attr#galleryItemBackground
          @attr name android:galleryItemBackground
        */
        public static final int HelloGallery_android_galleryItemBackground = 0;
    }
}
