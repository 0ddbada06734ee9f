package com.example.eager26;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int item_slide_up = 2130771997;

        public static int layout_slide_up = 2130771998;
    }

    public static final class array {
        private array() {}

        public static int classes_array = 2130903040;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int white = 2131100392;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_badge = 2131230842;
        public static int bg_badge_nouveau = 2131230843;
        public static int bg_button_orange = 2131230844;
        public static int bg_card_white = 2131230845;
        public static int bg_dot = 2131230846;
        public static int bg_splash = 2131230847;
        public static int eager_logo = 2131230863;
        public static int ic_arrow_back = 2131230864;
        public static int ic_calendar = 2131230866;
        public static int ic_edit = 2131230875;
        public static int ic_launcher_background = 2131230877;
        public static int ic_launcher_foreground = 2131230878;
        public static int ic_person = 2131230886;
        public static int ic_save = 2131230887;
        public static int men_logo = 2131230912;
        public static int progress_checking = 2131230964;
        public static int rounded_circle_background = 2131230965;
    }

    public static final class id {
        private id() {}

        public static int action_modifier = 2131296323;

        public static int barClasses = 2131296344;

        public static int blocMen = 2131296350;

        public static int btnAideAlerte = 2131296357;

        public static int btnBack = 2131296358;

        public static int btnDashboard = 2131296359;

        public static int btnExportPdf = 2131296360;

        public static int btnMenu = 2131296361;

        public static int btnRefresh = 2131296362;

        public static int btnReprendrePhoto = 2131296363;

        public static int btnSave = 2131296364;

        public static int btnSync = 2131296365;

        public static int cardAlerte = 2131296370;

        public static int cardClasses = 2131296371;

        public static int cardEleve = 2131296372;

        public static int cardInfo = 2131296373;

        public static int chipCisco = 2131296385;

        public static int chipDren = 2131296386;

        public static int chipZap = 2131296387;

        public static int chipsInfo = 2131296388;

        public static int countAbandons = 2131296407;

        public static int countDecedes = 2131296408;

        public static int countNouveaux = 2131296409;

        public static int countPassants = 2131296410;

        public static int countRedoublants = 2131296411;

        public static int countTransferts = 2131296412;

        public static int editClasse = 2131296453;

        public static int editCode = 2131296454;

        public static int editContact = 2131296455;

        public static int editDate = 2131296456;

        public static int editNom = 2131296457;

        public static int editNomMere = 2131296458;

        public static int editPrenom = 2131296459;

        public static int editRecherche = 2131296460;

        public static int etabDetails = 2131296469;

        public static int etabHeaderRow = 2131296470;

        public static int headerBar = 2131296500;

        public static int imagePhoto = 2131296514;

        public static int imgEager = 2131296515;

        public static int imgLogo = 2131296516;

        public static int imgMiniature = 2131296517;

        public static int layoutItem = 2131296531;

        public static int listHeader = 2131296538;

        public static int pieDecisions = 2131296650;

        public static int pillAbandons = 2131296651;

        public static int pillAbandonsText = 2131296652;

        public static int pillDecedes = 2131296653;

        public static int pillDecedesText = 2131296654;

        public static int pillNouveaux = 2131296655;

        public static int pillNouveauxText = 2131296656;

        public static int pillPassants = 2131296657;

        public static int pillPassantsText = 2131296658;

        public static int pillRedoublants = 2131296659;

        public static int pillRedoublantsText = 2131296660;

        public static int pillTransferts = 2131296661;

        public static int pillTransfertsText = 2131296662;

        public static int progressChecking = 2131296668;

        public static int recyclerEleves = 2131296674;

        public static int rowAbandons = 2131296682;

        public static int rowDecedes = 2131296683;

        public static int rowNouveaux = 2131296684;

        public static int rowPassants = 2131296685;

        public static int rowRedoublants = 2131296686;

        public static int rowSexeClasses = 2131296687;

        public static int rowTransferts = 2131296688;

        public static int spinnerDecision = 2131296730;

        public static int statsPanel = 2131296748;

        public static int tabT6 = 2131296755;

        public static int tabT6Count = 2131296756;

        public static int tabT6Title = 2131296757;

        public static int tabT7 = 2131296758;

        public static int tabT7Count = 2131296759;

        public static int tabT7Title = 2131296760;

        public static int tabT8 = 2131296761;

        public static int tabT8Count = 2131296762;

        public static int tabT8Title = 2131296763;

        public static int tabT9 = 2131296764;

        public static int tabT9Count = 2131296765;

        public static int tabT9Title = 2131296766;

        public static int textAlerte = 2131296784;

        public static int textAvancement = 2131296785;

        public static int textBadgeNouveau = 2131296786;

        public static int textCheck = 2131296787;

        public static int textChevron = 2131296788;

        public static int textErreurDecision = 2131296790;

        public static int textEtab = 2131296791;

        public static int textExamens5 = 2131296792;

        public static int textFillesCount = 2131296793;

        public static int textFillesNum = 2131296794;

        public static int textFillesPct = 2131296795;

        public static int textGarconsCount = 2131296796;

        public static int textGarconsNum = 2131296797;

        public static int textGarconsPct = 2131296798;

        public static int textListeCount = 2131296799;

        public static int textListeTitre = 2131296800;

        public static int textLock = 2131296801;

        public static int textSexeInfo = 2131296802;

        public static int textSubtitle = 2131296806;

        public static int textTitle = 2131296807;

        public static int textTotalCount = 2131296809;

        public static int textTotalEtab = 2131296810;

        public static int textTotalSub = 2131296811;

        public static int txtBadge = 2131296837;

        public static int txtNom = 2131296838;

        public static int txtNomMere = 2131296839;

        public static int txtPrenom = 2131296840;

        public static int txtStatut = 2131296841;

        public static int viewStatut = 2131296848;
    }

    public static final class layout {
        private layout() {}

        public static int activity_dashboard = 2131492892;

        public static int activity_detail_eleve = 2131492893;

        public static int activity_main = 2131492894;

        public static int activity_splash = 2131492895;

        public static int item_eleve = 2131492914;
    }

    public static final class menu {
        private menu() {}

        public static int menu_eleve = 2131623936;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_foreground = 2131689473;

        public static int ic_launcher_round = 2131689474;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Eager26 = 2131886169;

        public static int Theme_Eager26 = 2131886639;

        public static int Theme_Eager26_Splash = 2131886640;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;

        public static int file_paths = 2132017154;
    }
}
