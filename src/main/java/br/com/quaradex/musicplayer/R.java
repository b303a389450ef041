package br.com.quaradex.musicplayer;

public final class R {

    public static final class color {
        public static int gm_amber = 2131034205;
        public static int gm_bg = 2131034206;
        public static int gm_danger = 2131034207;
        public static int gm_dim = 2131034208;
        public static int gm_ink = 2131034209;
        public static int gm_lcd = 2131034210;
        public static int gm_lcd_dim = 2131034211;
        public static int gm_lcd_mid = 2131034212;
        public static int gm_muted = 2131034213;
        public static int gm_teal = 2131034214;
        public static int gm_teal_dark = 2131034215;
        public static int gm_text = 2131034216;
        public static int gm_text_hi = 2131034217;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_badge_amber = 2131165305;
        public static int bg_bezel = 2131165306;
        public static int bg_btn_dark = 2131165307;
        public static int bg_circle_dark = 2131165308;
        public static int bg_cover = 2131165309;
        public static int bg_danger = 2131165310;
        public static int bg_handle = 2131165311;
        public static int bg_lcd = 2131165312;
        public static int bg_nav = 2131165313;
        public static int bg_panel = 2131165314;
        public static int bg_screw = 2131165315;
        public static int bg_search = 2131165316;
        public static int bg_sheet = 2131165317;
        public static int ic_chevron_up = 2131165338;
        public static int ic_close = 2131165341;
        public static int ic_folder_plus = 2131165342;
        public static int ic_grip = 2131165343;
        public static int ic_launcher_background = 2131165345;
        public static int ic_launcher_foreground = 2131165346;
        public static int ic_music = 2131165354;
        public static int ic_next = 2131165355;
        public static int ic_pause = 2131165356;
        public static int ic_play = 2131165357;
        public static int ic_prev = 2131165358;
        public static int ic_refresh = 2131165359;
        public static int ic_repeat = 2131165360;
        public static int ic_repeat_one = 2131165361;
        public static int ic_search = 2131165362;
        public static int ic_shuffle = 2131165364;
        public static int ic_star = 2131165365;
        public static int ic_star_outline = 2131165366;
        public static int ic_timer = 2131165367;
        public static int ic_trash = 2131165368;

        private drawable() {
        }
    }

    public static final class id {
        public static int addButton = 2131230789;
        public static int addToQueueButton = 2131230790;
        public static int balSeek = 2131230804;
        public static int balValue = 2131230805;
        public static int bassSeek = 2131230808;
        public static int bassValue = 2131230809;
        public static int chipAlbums = 2131230827;
        public static int chipAll = 2131230828;
        public static int chipArtists = 2131230829;
        public static int chipFavs = 2131230830;
        public static int clearQueueButton = 2131230833;
        public static int countText = 2131230847;
        public static int coverImage = 2131230849;
        public static int ctlPage = 2131230851;
        public static int dragHandle = 2131230875;
        public static int duration = 2131230881;
        public static int durationText = 2131230882;
        public static int elapsedText = 2131230889;
        public static int emptyText = 2131230892;
        public static int eqLedBig = 2131230898;
        public static int eqLedMini = 2131230899;
        public static int eqPage = 2131230900;
        public static int eqPresetLabel = 2131230901;
        public static int favButton = 2131230907;
        public static int favIcon = 2131230908;
        public static int hapticSwitch = 2131230931;
        public static int lcdArtist = 2131230955;
        public static int lcdPreset = 2131230956;
        public static int lcdState = 2131230957;
        public static int lcdTitle = 2131230958;
        public static int lcdTrackPos = 2131230959;
        public static int led = 2131230960;
        public static int libraryList = 2131230964;
        public static int meterView = 2131230998;
        public static int mini = 2131231000;
        public static int miniCover = 2131231001;
        public static int miniNext = 2131231002;
        public static int miniOpen = 2131231003;
        public static int miniPlay = 2131231004;
        public static int miniState = 2131231005;
        public static int miniTitle = 2131231006;
        public static int nav = 2131231038;
        public static int navLibrary = 2131231039;
        public static int navPlayer = 2131231040;
        public static int navQueue = 2131231041;
        public static int nextButton = 2131231050;
        public static int nowPos = 2131231057;
        public static int nowTitle = 2131231058;
        public static int number = 2131231059;
        public static int playButton = 2131231090;
        public static int playLabel = 2131231091;
        public static int playRing = 2131231092;
        public static int playSelectionButton = 2131231093;
        public static int presetRowA = 2131231097;
        public static int presetRowB = 2131231098;
        public static int presetScroll = 2131231099;
        public static int presetStrip = 2131231100;
        public static int prevButton = 2131231102;
        public static int queueCountText = 2131231105;
        public static int queueList = 2131231106;
        public static int refreshButton = 2131231110;
        public static int remainingText = 2131231111;
        public static int removeButton = 2131231112;
        public static int repeatButton = 2131231113;
        public static int root = 2131231120;
        public static int row = 2131231122;
        public static int searchInput = 2131231134;
        public static int seekBar = 2131231145;
        public static int selectAllButton = 2131231146;
        public static int selectionBar = 2131231149;
        public static int sheetPreset = 2131231151;
        public static int shuffleButton = 2131231156;
        public static int soundBar = 2131231164;
        public static int soundSummary = 2131231165;
        public static int spdSeek = 2131231167;
        public static int spdValue = 2131231168;
        public static int subtitle = 2131231190;
        public static int tabCtl = 2131231191;
        public static int tabEq = 2131231192;
        public static int timerBadge = 2131231224;
        public static int timerButton = 2131231225;
        public static int timerIcon = 2131231226;
        public static int timerRow = 2131231227;
        public static int timerValue = 2131231228;
        public static int title = 2131231229;
        public static int volLabel = 2131231259;
        public static int volSeek = 2131231260;
        public static int volValue = 2131231261;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_library = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_queue = 2131427358;
        public static int item_track = 2131427377;
        public static int sheet_sound = 2131427455;
        public static int view_bottom_nav = 2131427457;
        public static int view_mini_player = 2131427458;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class style {
        public static int GmBottomSheet = 2131755298;
        public static int GmBottomSheetStyle = 2131755299;
        public static int GmButton = 2131755300;
        public static int GmIconButton = 2131755301;
        public static int GmLabel = 2131755302;
        public static int GmMono = 2131755303;
        public static int Theme_QuaradexMusic = 2131755570;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131886080;

        private xml() {
        }
    }

    private R() {
    }
}
