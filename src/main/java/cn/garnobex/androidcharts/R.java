package cn.garnobex.androidcharts;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
		public static final int single_chart_height = 0x7f060002;
	}

	public static final class drawable {
		public static final int black = 0x7f02066f;
		public static final int blue = 0x7f02066e;
		public static final int darkgray = 0x7f02067b;
		public static final int green = 0x7f020674;
		public static final int grassgreen = 0x7f020679;
		public static final int gray = 0x7f02066c;
		public static final int ic_launcher = 0x7f02045c;
		public static final int lightblue = 0x7f020676;
		public static final int lightgray = 0x7f02067a;
		public static final int lightgreen = 0x7f020678;
		public static final int lightyellow = 0x7f020675;
		public static final int oceanblue = 0x7f020677;
		public static final int orange = 0x7f020672;
		public static final int pink = 0x7f020670;
		public static final int red = 0x7f020671;
		public static final int white = 0x7f02066d;
		public static final int yellow = 0x7f020673;
	}

	public static final class id {
		public static final int ChartListView = 0x7f080066;
		public static final int action_settings = 0x7f0802a2;
		public static final int bollmaslipcandlestickchart = 0x7f080060;
		public static final int coloredslipstickchart = 0x7f080067;
		public static final int donutchart = 0x7f080068;
		public static final int gridchart = 0x7f080071;
		public static final int macdchart = 0x7f080097;
		public static final int maslipcandlestickchart = 0x7f0800a2;
		public static final int maslipstickchart = 0x7f0800a3;
		public static final int piechart = 0x7f08010a;
		public static final int radarchart = 0x7f080121;
		public static final int rosechart = 0x7f080136;
		public static final int slipareachart = 0x7f08013f;
		public static final int slipbandchart = 0x7f080140;
		public static final int slipcandlestickchart = 0x7f080141;
		public static final int sliplinechart = 0x7f080142;
		public static final int slipminusstickchart = 0x7f080143;
		public static final int slipstickchart = 0x7f080144;
		public static final int spiderwebchart = 0x7f080145;
	}

	public static final class layout {
		public static final int activity_bollmaslip_candle_stick_chart = 0x7f030018;
		public static final int activity_chart_list = 0x7f03001a;
		public static final int activity_colored_slip_stick_chart = 0x7f03001b;
		public static final int activity_donut_chart = 0x7f03001c;
		public static final int activity_grid_chart = 0x7f03001f;
		public static final int activity_macdchart = 0x7f030023;
		public static final int activity_maslip_candle_stick_chart = 0x7f030025;
		public static final int activity_maslip_stick_chart = 0x7f030026;
		public static final int activity_pie_chart = 0x7f030036;
		public static final int activity_radar_chart = 0x7f03003a;
		public static final int activity_rose_chart = 0x7f03003d;
		public static final int activity_slip_area_chart = 0x7f030041;
		public static final int activity_slip_band_area_chart = 0x7f030042;
		public static final int activity_slip_candle_stick_chart = 0x7f030043;
		public static final int activity_slip_line_chart = 0x7f030044;
		public static final int activity_slip_minus_stick_chart = 0x7f030045;
		public static final int activity_slip_stick_chart = 0x7f030046;
		public static final int activity_spider_web_chart = 0x7f030047;
	}

	public static final class menu {
		public static final int bollmaslip_candle_stick_chart = 0x7f0d0000;
		public static final int candle_stick_chart = 0x7f0d0002;
		public static final int chart_list = 0x7f0d0004;
		public static final int colored_slip_stick_chart = 0x7f0d0005;
		public static final int donut_chart = 0x7f0d0006;
		public static final int grid_chart = 0x7f0d0009;
		public static final int line_chart = 0x7f0d000a;
		public static final int macandle_stick_chart = 0x7f0d000b;
		public static final int macdchart = 0x7f0d000c;
		public static final int maslip_candle_stick_chart = 0x7f0d000d;
		public static final int maslip_stick_chart = 0x7f0d000e;
		public static final int mastick_chart = 0x7f0d000f;
		public static final int minus_stick_chart = 0x7f0d0010;
		public static final int pie_chart = 0x7f0d0016;
		public static final int radar_chart = 0x7f0d0017;
		public static final int rose_chart = 0x7f0d0018;
		public static final int slip_area_chart = 0x7f0d001a;
		public static final int slip_band_area_chart = 0x7f0d001b;
		public static final int slip_band_chart = 0x7f0d001c;
		public static final int slip_candle_stick_chart = 0x7f0d001d;
		public static final int slip_line_chart = 0x7f0d001e;
		public static final int slip_minus_stick_chart = 0x7f0d001f;
		public static final int slip_stick_chart = 0x7f0d0020;
		public static final int spider_web_chart = 0x7f0d0021;
		public static final int stick_chart = 0x7f0d0022;
	}

	public static final class string {
		public static final int action_settings = 0x7f07002c;
		public static final int app_name = 0x7f070000;
		public static final int bollmaslipcandlestickchart = 0x7f070011;
		public static final int candlestickchart = 0x7f07000d;
		public static final int coloredslipstickchart = 0x7f070008;
		public static final int gridchart = 0x7f070001;
		public static final int hello_world = 0x7f07002d;
		public static final int linechart = 0x7f070002;
		public static final int macandlestickchart = 0x7f07000f;
		public static final int macdchart = 0x7f070012;
		public static final int maslipcandlestickchart = 0x7f070010;
		public static final int maslipstickchart = 0x7f07000a;
		public static final int mastickchart = 0x7f070009;
		public static final int minusstickchart = 0x7f07000b;
		public static final int piechart = 0x7f070013;
		public static final int piechart_title1 = 0x7f070014;
		public static final int piechart_title2 = 0x7f070015;
		public static final int piechart_title3 = 0x7f070016;
		public static final int piechart_title4 = 0x7f070017;
		public static final int piechart_title5 = 0x7f070018;
		public static final int radarchart = 0x7f070026;
		public static final int radarchart_title1 = 0x7f070027;
		public static final int radarchart_title2 = 0x7f070028;
		public static final int radarchart_title3 = 0x7f070029;
		public static final int radarchart_title4 = 0x7f07002a;
		public static final int radarchart_title5 = 0x7f07002b;
		public static final int rosechart = 0x7f070019;
		public static final int rosechart_title1 = 0x7f07001a;
		public static final int rosechart_title2 = 0x7f07001b;
		public static final int rosechart_title3 = 0x7f07001c;
		public static final int rosechart_title4 = 0x7f07001d;
		public static final int rosechart_title5 = 0x7f07001e;
		public static final int rosechart_title6 = 0x7f07001f;
		public static final int slipareachart = 0x7f070004;
		public static final int slipbandchart = 0x7f070005;
		public static final int slipcandlestickchart = 0x7f07000e;
		public static final int sliplinechart = 0x7f070003;
		public static final int slipminusstickchart = 0x7f07000c;
		public static final int slipstickchart = 0x7f070007;
		public static final int spiderwebchart = 0x7f070020;
		public static final int spiderwebchart_title1 = 0x7f070021;
		public static final int spiderwebchart_title2 = 0x7f070022;
		public static final int spiderwebchart_title3 = 0x7f070023;
		public static final int spiderwebchart_title4 = 0x7f070024;
		public static final int spiderwebchart_title5 = 0x7f070025;
		public static final int stickchart = 0x7f070006;
		public static final int title_activity_boll_ma_slip_candle_stick_chart = 0x7f07003e;
		public static final int title_activity_candle_stick_chart = 0x7f07003a;
		public static final int title_activity_chart_list = 0x7f070045;
		public static final int title_activity_colored_slip_stick_chart = 0x7f070035;
		public static final int title_activity_donut_chart = 0x7f070046;
		public static final int title_activity_grid_chart = 0x7f07002e;
		public static final int title_activity_line_chart = 0x7f07002f;
		public static final int title_activity_ma_candle_stick_chart = 0x7f07003c;
		public static final int title_activity_ma_slip_candle_stick_chart = 0x7f07003d;
		public static final int title_activity_ma_slip_stick_chart = 0x7f070037;
		public static final int title_activity_ma_stick_chart = 0x7f070036;
		public static final int title_activity_macd_chart = 0x7f07003f;
		public static final int title_activity_minus_stick_chart = 0x7f070038;
		public static final int title_activity_pie_chart = 0x7f070040;
		public static final int title_activity_radar_chart = 0x7f070043;
		public static final int title_activity_rose_chart = 0x7f070041;
		public static final int title_activity_slip_area_chart = 0x7f070031;
		public static final int title_activity_slip_band_area_chart = 0x7f070044;
		public static final int title_activity_slip_band_chart = 0x7f070032;
		public static final int title_activity_slip_candle_stick_chart = 0x7f07003b;
		public static final int title_activity_slip_line_chart = 0x7f070030;
		public static final int title_activity_slip_minus_stick_chart = 0x7f070039;
		public static final int title_activity_slip_stick_chart = 0x7f070034;
		public static final int title_activity_spider_web_chart = 0x7f070042;
		public static final int title_activity_stick_chart = 0x7f070033;
	}
}
