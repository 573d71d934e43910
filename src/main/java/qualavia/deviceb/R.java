package qualavia.deviceb;

public final class R {
    public static final class array {
        public static final int sound_wheel_items=0x7f060000;
        public static final int sounds=0x7f060001;
    }
    public static final class attr {
        /**  Gravity for the sliding drawer handle.
        */
        public static final int handle_gravity=0x7f010000;
    }
    public static final class color {
        public static final int black_bg=0x7f050000;
        public static final int wheel_item=0x7f050001;
        public static final int lbl=0x7f050002;
        public static final int lbl_devider_bg=0x7f050003;
        public static final int devider_bg=0x7f050004;
        public static final int devider_gradient_start_bg=0x7f050005;
        public static final int devider_gradient_end_bg=0x7f050006;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int main_btn=0x7f020001;
        public static final int off=0x7f020002;
        public static final int on=0x7f020003;
        public static final int scrubber_control_disabled_holo=0x7f020004;
        public static final int scrubber_control_focused_holo=0x7f020005;
        public static final int scrubber_control_normal_holo=0x7f020006;
        public static final int scrubber_control_pressed_holo=0x7f020007;
        public static final int scrubber_control_selector_holo=0x7f020008;
        public static final int scrubber_primary_holo=0x7f020009;
        public static final int scrubber_progress_horizontal_holo_dark=0x7f02000a;
        public static final int scrubber_secondary_holo=0x7f02000b;
        public static final int scrubber_track_holo_dark=0x7f02000c;
        public static final int scrubber_track_holo_light=0x7f02000d;
        public static final int slider_handler=0x7f02000e;
        public static final int sound__off=0x7f02000f;
        public static final int sound_off=0x7f020010;
        public static final int sound_on=0x7f020011;
        public static final int switch_off_holo_dark=0x7f020012;
        public static final int switch_on_holo_dark=0x7f020013;
        public static final int switcher_holo_dark=0x7f020014;
        public static final int vertival_devider_bg=0x7f020015;
        public static final int vibro_off=0x7f020016;
        public static final int vibro_on=0x7f020017;
        public static final int volume_1=0x7f020018;
        public static final int volume_2=0x7f020019;
    }
    public static final class id {
        public static final int center_horizontal=0x7f040000;
        public static final int center_vertical=0x7f040001;
        public static final int top=0x7f040002;
        public static final int bottom=0x7f040003;
        public static final int left=0x7f040004;
        public static final int right=0x7f040005;
        public static final int start_btn=0x7f040006;
        public static final int sound_block=0x7f040007;
        public static final int sound_icon=0x7f040008;
        public static final int sound_btn=0x7f040009;
        public static final int vibro_icon=0x7f04000a;
        public static final int vibro_btn=0x7f04000b;
        public static final int slider=0x7f04000c;
        public static final int slider_content=0x7f04000d;
        public static final int slider_handler=0x7f04000e;
        public static final int delay_sound_lbl=0x7f04000f;
        public static final int min=0x7f040010;
        public static final int sec=0x7f040011;
        public static final int sound=0x7f040012;
        public static final int volume_lbl=0x7f040013;
        public static final int volume_icon=0x7f040014;
        public static final int volume_seek_bar=0x7f040015;
        public static final int wheel_item=0x7f040016;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int wheel_item=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int app_desc=0x7f070001;
        public static final int note_text=0x7f070002;
        public static final int delay_sound_lbl=0x7f070003;
        public static final int volume_lbl=0x7f070004;
    }
    public static final class style {
        public static final int ToggleHolo=0x7f080000;
        public static final int SeekBarHolo=0x7f080001;
        public static final int DeviceBHolo=0x7f080002;
    }
    public static final class styleable {
        /** Attributes that can be used with a WrappingSlidingDrawer.
         @attr ref qualavia.deviceb.R.styleable#WrappingSlidingDrawer_handle_gravity
        */
        public static final int[] WrappingSlidingDrawer = {
            0x7f010000
        };
        /**
          <p>Offset of the handle_gravity attribute in the {@link #WrappingSlidingDrawer} array.
        */
        public static final int WrappingSlidingDrawer_handle_gravity = 0;
    };
}
