package barry.stlviewer2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ball=0x7f020000;
        public static final int ball_land=0x7f020001;
        public static final int bannerbtn=0x7f020002;
        public static final int foldericon=0x7f020003;
        public static final int fourxgallery=0x7f020004;
        public static final int free=0x7f020005;
        public static final int free_land=0x7f020006;
        public static final int header=0x7f020007;
        public static final int header2=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int line=0x7f02000a;
        public static final int line_landscape=0x7f02000b;
        public static final int m_blank=0x7f02000c;
        public static final int m_info=0x7f02000d;
        public static final int m_invert=0x7f02000e;
        public static final int m_reset=0x7f02000f;
        public static final int m_settings=0x7f020010;
        public static final int m_shot=0x7f020011;
        public static final int m_stats=0x7f020012;
        public static final int modelicon2=0x7f020013;
        public static final int saleheader=0x7f020014;
        public static final int saleheader00=0x7f020015;
        public static final int saleheader01=0x7f020016;
        public static final int saleheader02=0x7f020017;
        public static final int saleheader03=0x7f020018;
        public static final int saleheader04=0x7f020019;
        public static final int saleheader05=0x7f02001a;
        public static final int saleheader06=0x7f02001b;
        public static final int saleheader07=0x7f02001c;
        public static final int saleheader08=0x7f02001d;
        public static final int saleheader09=0x7f02001e;
        public static final int saleheader10=0x7f02001f;
        public static final int saleheader11=0x7f020020;
        public static final int saleheader12=0x7f020021;
        public static final int saleheader13=0x7f020022;
        public static final int saleheader14=0x7f020023;
        public static final int saleheader15=0x7f020024;
        public static final int saleheader16=0x7f020025;
        public static final int sldtech1header=0x7f020026;
        public static final int splash=0x7f020027;
        public static final int splashback=0x7f020028;
        public static final int stlbtn=0x7f020029;
        public static final int upicon=0x7f02002a;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int main=0x7f030001;
        public static final int settings=0x7f030002;
        public static final int splash=0x7f030003;
        public static final int stlviewer2=0x7f030004;
        public static final int window_title=0x7f030005;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
        public static final int menu2=0x7f060001;
    }
    public static final class string {
        public static final int OK=0x7f040000;
        public static final int app_name=0x7f040001;
        public static final int blank=0x7f040002;
        public static final int current_dir=0x7f040003;
        public static final int info10=0x7f040004;
        public static final int info11=0x7f040005;
        public static final int info12=0x7f040006;
        public static final int info4=0x7f040007;
        public static final int info5=0x7f040008;
        public static final int info6=0x7f040009;
        public static final int info7=0x7f04000a;
        public static final int info9=0x7f04000b;
        public static final int infoversion=0x7f04000c;
        public static final int link2=0x7f04000d;
        public static final int link3=0x7f04000e;
        public static final int settings=0x7f04000f;
        public static final int stats_ascii=0x7f040010;
        public static final int stats_binary=0x7f040011;
        public static final int stats_buffer1=0x7f040012;
        public static final int stats_buffer2=0x7f040013;
        public static final int stats_buffer5=0x7f040014;
        public static final int stats_facets=0x7f040015;
        public static final int stats_name=0x7f040016;
        public static final int stats_title=0x7f040017;
        public static final int toast_memoryshort=0x7f040018;
        public static final int toast_sorrybrokenfile=0x7f040019;
        public static final int toast_sorrydunno=0x7f04001a;
        public static final int toast_sorryfailed=0x7f04001b;
        public static final int toast_sorryfileio=0x7f04001c;
        public static final int toast_sorrynosdcard=0x7f04001d;
        public static final int toast_sorrynosdcardwrite=0x7f04001e;
        public static final int up_one_level=0x7f04001f;
    }
    public static final class style {
        public static final int CustomTheme=0x7f050000;
    }
    public static final class id {
        public static final int checkboxaxes=0x7f070010;
        public static final int checkboxbbox=0x7f070011;
        public static final int checkboxfacets=0x7f07000e;
        public static final int checkboxvertices=0x7f07000f;
        public static final int header=0x7f07001b;
        public static final int imageView1=0x7f070000;
        public static final int imageView2=0x7f070017;
        public static final int imageView5=0x7f070018;
        public static final int imageView6=0x7f070019;
        public static final int imageView7=0x7f07001a;
        public static final int info=0x7f070021;
        public static final int info10=0x7f070006;
        public static final int info11=0x7f070007;
        public static final int info12=0x7f070008;
        public static final int info5=0x7f070002;
        public static final int info6=0x7f070003;
        public static final int info7=0x7f070004;
        public static final int info9=0x7f070005;
        public static final int infoversion=0x7f07000a;
        public static final int invert=0x7f070020;
        public static final int list=0x7f07000b;
        public static final int radio_blue=0x7f070015;
        public static final int radio_green=0x7f070014;
        public static final int radio_grey=0x7f070016;
        public static final int radio_red=0x7f070013;
        public static final int reset=0x7f07001e;
        public static final int screenshot=0x7f07001f;
        public static final int scroll=0x7f070001;
        public static final int settings=0x7f07001c;
        public static final int stats=0x7f07001d;
        public static final int textView0=0x7f07000c;
        public static final int textView1=0x7f07000d;
        public static final int textView2=0x7f070012;
        public static final int versions=0x7f070009;
    }
}
