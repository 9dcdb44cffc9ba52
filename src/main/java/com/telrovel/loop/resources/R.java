package com.telrovel.loop.resources;

/**
 * Contains static variable references for use where we need to get a resource id
 */

public final class R {

	private R() {
		
	}

	/**
	 * Resources for any styles that we have
	 */
	public static final class style {
		private style() {
		}
		
		public static final int AppTheme = 0x7f0c0005;
		
		public static final int AppBaseTheme = 0x7f0c0004;
				
		public static final int Theme_Empty = 0x7f0c0124;
		
		
		public static final int IapProgressBar = 0x7f0c00a3;
	}
	

	/**
	 * Resources for any of the integer values
	 */
	public static final class integer {
		private integer() {}
		
		public static final int google_play_services_version = 0x7f080003;
	}
	
	/**
	 * Resources for any of the drawables
	 */
	public static final class drawable {
		private drawable() {}
		
		
		public static final int ic_launcher = 0x7f060087;
		
		public static final int progressbar_middle = 0x7f06009e;		
		public static final int dialog_full_holo_light = 0x7f060084;
		public static final int tw_widget_progressbar_effect_holo_light = 0x7f06009f;
		public static final int tw_widget_progressbar_holo_light = 0x7f0600a0;
	}   

	/**
	 * Resources for any of the dimension values
	 */
	public static final class dimen {
		private dimen() {}
		
		public static final int page_loading_textview_textsize = 0x7f050075;
	}   
}
