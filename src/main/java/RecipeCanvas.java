/*
 * Runs a recipe browser on a Canvas. A byte screenState picks what paint draws and which handler
 * keyPressed and pointerPressed call, and those dispatchers repaint after the handler has changed
 * the shared position fields. The five categories list dish names from static arrays, while a
 * dish's text comes from a resource that loadMenu parses into parallel title and text vectors,
 * indexed by the same 0 to 39 position. Favorites live in two more parallel vectors, which
 * loadFavorites and saveFavorites move to and from one record store record together with a
 * registration flag and a trial start time. A thread started by the constructor holds the splash
 * for about a second, moves to the main menu and then applies the trial limit, and dishes outside
 * the free range lead to an unlock prompt whose send key starts a SmsSendTask.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

// Main canvas and logic for the recipe app
public final class RecipeCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Every hard-coded coordinate in this class, including the touch hit boxes, is laid out for
     * this 240 by 320 size; the device's own size is read only once, through getWidth in
     * drawDishDetail.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Body text colour for list entries, dish names and detail lines; highlightColor below is used
     * for titles, soft key labels and the message screens.
     */
    public static int textColor = 0x31B573;
    public static int highlightColor = 0xE8641B;

    // --- State and UI variables: current screen, UI focus, menu, images, etc ---
    public byte screenState;
    public byte pageButtonFocus; // 0-up, 1-down
    /**
     * The listed meanings hold only for dishes in the middle of the list. At dish 0 the overlay
     * shows 下一个 and 收藏 as 0 and 1, and at dish 39 it shows 上一个 and 收藏, and drawDishDetail and
     * handleDishDetailKey both read the value that way.
     */
    public byte dishActionFocus; // 0-up, 1-down, 2-favorite
    public byte pageNavFocus; // 0-up, 1-down
    /**
     * The listed meanings hold only for a favorite in the middle; at the first favorite 0 and 1
     * are 下一个 and 删除, and at the last they are 上一个 and 删除, so the same value points at different
     * buttons depending on selectedIndex.
     */
    public byte favoriteActionFocus; // 0-prev, 1-next, 2-delete
    /**
     * Main menu row 0 to 7: rows 0 to 4 are the dish categories, loaded from resources /1 to /5; 5
     * opens favorites, 6 opens help and 7 quits. The value also picks the heading tile and name
     * array in drawCategoryPage.
     */
    public byte menuIndex;
    /**
     * Highlighted row 0 to 7 on the current category page. The category fields keep
     * submenuActualIndex equal to submenuIndex * 8 + submenuBarIndex, so dish 13 sits on page 1,
     * row 5.
     */
    public int submenuBarIndex;
    /**
     * Dish index 0 to 39 in the loaded category. It indexes both the static name arrays and
     * menuTitles and menuValues, so the two sources must list the dishes in the same order.
     */
    public int submenuActualIndex;
    /**
     * Category page 0 to 4; 40 dishes at 8 rows per page make five pages in every category.
     */
    public int submenuIndex;
    /**
     * First detail line drawn. The key handlers keep it between 0 and detailLines.size() - 9, so a
     * screen of 9 lines stays filled, and it stays 0 when the text has fewer than 9 lines.
     */
    public int detailScrollOffset;
    public int contentRowMax;
    /**
     * Same as detailScrollOffset, but for the favorite detail screen and its favoriteDetailLines.
     */
    public int favoriteScrollOffset;
    /**
     * Favorites page with 8 entries each; the last page is (favoriteTitles.size() - 1) / 8, so 17
     * favorites give pages 0 to 2.
     */
    public int listPage;
    /**
     * Highlighted row 0 to 7 on the favorites page. Most moves keep it in step so that
     * selectedIndex = listPage * 8 + listRow.
     */
    public int listRow;
    /**
     * Index into favoriteTitles and favoriteValues of the favorite that is highlighted or shown;
     * each deletion resets it to 0.
     */
    public int selectedIndex;
    /**
     * First help line on screen; the 16 help lines at 9 per screen allow 0 to 7.
     */
    public int helpPage;
    /**
     * Filled by loadImages. An IOException stops loading at the image that failed, so that image
     * and every one after it in loadImages stay null.
     */
    public Image logoImage;
    public Image menuImage;
    public Image barImage;
    public Image backgroundImage;
    public Image submenuBackgroundImage;
    public Image arrowUpImage;
    /**
     * Set while the page button overlay is shown on the category list; up, down and OK then act on
     * pageButtonFocus instead of the dish list.
     */
    public boolean pageButtonsShown = false;
    /**
     * Set while the 上一个/下一个/删除 overlay is shown on a favorite's detail; up and down then move
     * favoriteActionFocus instead of scrolling the text.
     */
    public boolean editMode = false;
    /**
     * Set while the page button overlay is shown on the favorites list, which handleFavoritesKey
     * allows only when there is more than one page.
     */
    public boolean pageSelectMode = false;
    /**
     * Set while the 上一个/下一个/收藏 overlay is shown on a dish detail; up and down then move
     * dishActionFocus instead of scrolling.
     */
    public boolean favoriteMode = false;
    /**
     * Used only to measure strings for centring and button widths; the text itself is drawn in
     * fonts chosen with Font.getFont, so centring is based on the default font's widths.
     */
    public Font font = Font.getDefaultFont();
    /**
     * Names shown on the first category's pages, 40 entries like each of the other four groups.
     * Entry i must be the same dish as entry i of resource /1, because choosing row i opens
     * menuTitles and menuValues at index i.
     */
    public static final String[] dishesGroupOne = {
        "梅子蒸排骨",
        "美味番茄牛腩肉",
        "蒜蓉茄子",
        "三色蛋",
        "番茄拌三耳",
        "水炒鸡蓉菠菜",
        "姜汁热碗开胃鸡",
        "火腿色拉",
        "麻酱拌豆腐",
        "炝豆腐",
        "三鲜豆腐",
        "水炒鸡蛋",
        "五香熏鸡蛋",
        "冬瓜连锅汤",
        "锅酥牛肉",
        "糖醋白菜",
        "酸汤鱼",
        "茄汁拌菜花",
        "凉拌麻辣牛肉",
        "豆腐皮拌菠菜",
        "芥末鸭掌",
        "番茄沙司",
        "猪肺粥",
        "大葱烧羊肉",
        "里脊片氽汤",
        "家常蛋汤",
        "豆腐皮包",
        "炝冬菇",
        "菠菜猪肝汤",
        "烧青鱼头尾",
        "清炖子",
        "人参田七鸡汤",
        "肉末土豆泥",
        "鸡丝烩粉皮",
        "小葱炒蛋",
        "洋葱炖排骨",
        "滑溜鸡片",
        "炒腰花",
        "风味饭",
        "冬菇豆腐"};
    /**
     * Names for the second category, paired by index with the text in resource /2.
     */
    public static final String[] dishesGroupTwo = {
        "煮红薯(7个月以上)",
        "肉丝炒年糕",
        "清水煮荷包蛋",
        "蘑菇蛋卷",
        "蒸蛋",
        "什锦菜面",
        "牛奶蜂蜜饼干",
        "蛋黄粥",
        "煮挂面",
        "疙瘩汤(9-11个月)",
        "煎西红柿",
        "鸡肉粥(4-5个月)",
        "肉松豆腐",
        "蛋黄豆腐",
        "鲑鱼沙拉",
        "鲜虾豆腐",
        "韭菜梗炒肉丝",
        "苋菜鱼肉饭",
        "鸡蓉凤尾玉米羹",
        "肉末豆花",
        "汉堡牛肉",
        "山药粥",
        "鲜虾煮干丝",
        "碎菜(7个月)",
        "虾皮鸡蛋羹",
        "肉末菜粥(10个月)",
        "西施豆腐羹",
        "烂米粥(6个月)",
        "绿豆沙牛奶",
        "红烧牛肉马铃薯",
        "蓝莓果酱",
        "鲜鱼粥",
        "山药煲水鸭",
        "荷叶粥",
        "豆腐葱花汤",
        "白萝卜炖大排",
        "柿饼饭",
        "蜜饯萝卜",
        "蛋黄羹",
        "鱼松"};
    /**
     * Names for the third category, paired by index with the text in resource /3.
     */
    public static final String[] dishesGroupThree = {
        "雪菜肉丝汤面",
        "什锦沙拉",
        "黄豆芽豆腐汤",
        "牛肉末炒芹菜",
        "香肠炒油菜",
        "虾仁炒豆",
        "糖醋莲藕",
        "健胃萝卜汤",
        "莼菜白玉番茄汤",
        "书香鳝片",
        "蛋黄虾饼",
        "酸黄瓜",
        "炸肉末饭",
        "雪菜笋片汤",
        "华彩鱼肉",
        "木耳海参汤",
        "韭菜炒虾仁",
        "骨汤烩酿豆腐",
        "脆皮冬瓜",
        "虾片粥",
        "奶酪蛋汤",
        "素烧三元",
        "牛奶粥",
        "草鱼豆腐",
        "清蒸大虾",
        "红枣黑豆炖鲤鱼",
        "排骨粥",
        "虾米炒芹菜",
        "豆焖鸡翅",
        "鸡鸭血汤",
        "荷叶莲子粥",
        "枸杞鱼鳔",
        "香椿芽拌豆腐",
        "牛肉炒菠菜",
        "什锦烧豆腐",
        "炒腰脑",
        "川冬菜炒鲜蚕豆",
        "荠菜黄鱼卷",
        "椒盐排骨",
        "猪肉韭菜馅水饺"
    };
    /**
     * Names for the fourth category, paired by index with the text in resource /4.
     */
    public static final String[] dishesGroupFour = {
        "红烧虾米豆腐",
        "豉椒蛏子",
        "鲫鱼通乳汤",
        "醉鱼蒸茄子",
        "猪蹄汤",
        "生炒糯米饭",
        "鸡丝汤面",
        "栗子鸡块",
        "魔芋鳝片",
        "猪蹄粥",
        "当归生姜羊肉汤",
        "沙律三文鱼",
        "鸡蛋花粥",
        "马齿苋粥",
        "碗豆粥",
        "莴苣猪肉粥",
        "鲜虾丝瓜汤",
        "羊奶炖猪蹄",
        "柴郁莲子粥",
        "党参覆盆红枣粥",
        "莲参粥",
        "黄芪金樱粥",
        "芡实莲淮枣鸡汤",
        "青皮鱼肉猪心汤",
        "人参芡实羊肉汤",
        "香附芡实粥",
        "花椒红糖汤",
        "回乳汤",
        "麦芽粥",
        "回乳粥",
        "豆腐皮粥",
        "马齿苋粥",
        "空心菜粥",
        "紫苋菜粥",
        "小米面茶",
        "赤豆鲤鱼汤",
        "川芎当归炖山甲",
        "催乳鲤鱼汤",
        "豆腐酒酿汤",
        "红苕粥"
    };
    /**
     * Names for the fifth category, paired by index with the text in resource /5.
     */
    public static final String[] dishesGroupFive = {
        "醋溜卷心菜",
        "木耳炒白菜",
        "大枣粥",
        "海米烧白菜",
        "胡萝卜炖羊肉",
        "韭菜虾仁",
        "绿菊鱼头汤",
        "豆泥红枣",
        "烧油菜",
        "凉拌牛蹄筋",
        "银耳粉丝",
        "木耳羊肉片",
        "木耳虾仁",
        "猪血汤",
        "香菜拌蜇皮",
        "猴头炖肉",
        "糖醋海带丝",
        "木耳田七红枣汤",
        "八宝全鸭",
        "烧茄饼",
        "大蒜拌茄泥",
        "牛奶银耳",
        "豆芽拌洋葱",
        "鱿鱼汤",
        "菠菜冬瓜汤",
        "猪肝鸡蛋粥",
        "清汤银耳",
        "润肤美白汤",
        "天麻鱼头汤",
        "猪肝炒韭菜",
        "牛奶猪",
        "荸荠炖银耳",
        "蜈蚣炖泥鳅",
        "鲤鱼蒸木耳",
        "杞子拌猪心",
        "淮杞炖兔肉汤",
        "虾仁烧芹菜",
        "芹菜拌苦瓜",
        "松子粥",
        "双色鱼丸汤"
    };

    /**
     * Help text, one entry per drawn line. paint shows 9 entries starting at helpPage, so the 16
     * entries need helpPage to stop at 7.
     */
    public static final String[] helpTexts = {
        "应用介绍:",
        "本应用为您提供了“家",
        "常饭菜”、“宝宝菜谱”",
        "、“孕妇菜谱”、“产",
        "妇菜谱”、“药膳食疗",
        "”等实用多样的各类菜",
        "谱。",
        "操作说明:",
        "上/下:选择上/下",
        "左软件:菜单/收藏/",
        "查看我的收藏/删除/",
        "发送",
        "右软件:返回",
        "*键:上一页/上一个",
        "#键:下一页/下一个",
        "OK键:选择"};
    /**
     * Titles of the loaded category in resource order, parallel with menuValues; loadMenu empties
     * and refills both on each category change.
     */
    private Vector menuTitles = new Vector(); // list of dish names
    /**
     * Full text of each dish; drawDishDetail splits the entry at submenuActualIndex into lines on
     * every paint.
     */
    private Vector menuValues = new Vector(); // list of dish details
    /**
     * Raw bytes of the last resource read by loadMenu. It is set to null before the next read so
     * that the old buffer can be collected first.
     */
    public byte[] menuData;
    public ResourceReader resourceReader = new ResourceReader();

    // --- Favorites and category management ---
    public Vector favoriteTitles = new Vector();
    /**
     * Parallel with favoriteTitles: entry i of each belongs to the same dish, and every add and
     * delete in this class changes both so the indices stay aligned.
     */
    public Vector favoriteValues = new Vector();
    /**
     * Lines of the current dish's text, rebuilt on every paint of the detail screen. The key and
     * touch handlers bound detailScrollOffset by its size as of the last paint.
     */
    public Vector detailLines = new Vector();
    /**
     * Lines of the selected favorite's text, rebuilt by drawFavoriteDetail on each paint and read
     * by the handlers to bound favoriteScrollOffset.
     */
    public Vector favoriteDetailLines = new Vector();
    /**
     * Text built by saveFavorites and passed to saveRecord.
     */
    public StringBuffer saveBuffer = null;
    /**
     * Name of the record store; it holds the favorites text and the trial start time in a single
     * record.
     */
    public String recordStoreName = "collection";
    /**
     * Opened and closed inside each loadRecord and saveRecord call, not held open between them.
     */
    public RecordStore recordStore;
    /**
     * Set from the saved "ok" flag in loadFavorites or by SmsSendTask once the unlock is paid, and
     * cleared by run after the trial period. Without it, the category list opens detail only for dishes 0 to 5 of the first
     * category, and the rest lead to the unlock prompt.
     */
    public boolean registered = false;
    public static boolean loaded = false;
    /**
     * Thread for the SmsSendTask started from the unlock prompt; each press of the send key
     * creates a new one.
     */
    public Thread actionThread;
    /**
     * Runs run() once, for the splash delay and the trial check.
     */
    public Thread mainThread;
    /**
     * Heading tiles cut from text.png: 0 to 4 for the category pages, 5 for favorites and 6 for
     * help. loadImages replaces this initial array when text.png loads.
     */
    public Image[] textImages = new Image[8];

    // --- Trial and file saving (for licensing) ---
    public long trialStart = 0;
    // Menu reading/saving variables
    public String savedEntries = null;
    /**
     * loadRecord fills both fields from the stored record: savedEntries gets the favorites text
     * and savedTime gets the long written after it, which loadFavorites copies into trialStart.
     */
    public long savedTime = 0;

    // Constructor: sets up UI, loads resources
    public RecipeCanvas() {
        // Full screen mode gives the whole area that the fixed 240 by 320 layout assumes.
        setFullScreenMode(true);
        // Images are loaded before the thread starts, so the splash logo exists for the first
        // paint.
        loadImages();
        screenState = 0x01; // 1: splash

        // The field is always null in a newly built object, so one thread starts per canvas; its
        // run shows the splash and then the main menu.
        if (mainThread == null) {
            mainThread = new Thread(this); // Splash timer thread
            mainThread.start();
        }
    }

    // Loads the dish names and details of one category from resources
    private void loadMenu(int menuNumber) {

        // The old category's data is dropped first so that only one category's text is held at a
        // time.
        menuData = null;
        menuTitles.removeAllElements();
        menuValues.removeAllElements();
        System.gc();
        // The resource name is the category number, so category 0 of the main menu reads /1.
        menuData = resourceReader.readResource("/" + menuNumber);
        String rawText = StringSplitter.bytesToString(menuData);

        // Resource layout: dishes are separated by &, and each dish has its title and its text
        // separated by #, both trimmed when stored.
        String parts[] = StringSplitter.split(rawText, "&");

        for (int itemIndex = 0; itemIndex < parts.length; itemIndex++) {
            // A piece that fails to split or index is printed, and the loop goes on with the next
            // piece.
            try {
                String entry[] = StringSplitter.split(parts[itemIndex], "#");
                menuTitles.addElement(entry[0].trim());
                menuValues.addElement(entry[1].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Strip the leading character of the first title
        if (menuTitles.size() > 0) {

            String first = (String) menuTitles.elementAt(0);
            menuTitles.removeElementAt(0);
            first = first.substring(1, first.length());
            menuTitles.insertElementAt(first, 0);
        }
    }

    // Loads menu icons and backgrounds
    private void loadImages() {
        try {

            logoImage = Image.createImage("/logo.png");
            menuImage = Image.createImage("/menu.png");
            barImage = Image.createImage("/bar.png");
            backgroundImage = Image.createImage("/bg.png");

            textImages = splitImage(Image.createImage("/text.png"), 0, 109, 25);
            submenuBackgroundImage = Image.createImage("/submenubg.png");
            arrowUpImage = Image.createImage("/arrowup.png");
        } catch (IOException e) {
        }
    }

    // Utility: splits a sprite sheet into equal tiles
    private static Image[] splitImage(Image sheet, int k, int w, int h) {
        // A null sheet gives null, and loadImages then stores null in textImages.
        if (sheet == null) {
            return null;
        }
        // Tiles are taken row by row. k is a running pixel offset: its remainder by the sheet
        // width gives x and its quotient gives the tile row. For a sheet 218 wide with 109 by 25
        // tiles, k = 0, 109, 218 and 327 give tiles at (0,0), (109,0), (0,25) and (109,25).
        // Integer division drops partial tiles at the right and bottom edges, and the walk lines
        // up with the grid only when the width is a whole number of tiles.
        int columns = sheet.getWidth() / w;
        int rows = sheet.getHeight() / h;
        Image[] images = new Image[columns * rows];
        for (int i = 0; i < columns * rows; i++) {
            images[i] = Image.createImage(sheet, k % sheet.getWidth(), k / sheet.getWidth() * h, w, h, Sprite.TRANS_NONE);
            k = k + w;
        }
        return images;
    }

    /**
     * No commands are added in this class; soft keys arrive as raw key codes in keyPressed
     * instead.
     */
    public final void commandAction(Command command, Displayable action) {
    }

    // Main thread: manages splash/entrance and trial check
    public final void run() {

        // True only on this first run, because the constructor sets state 1 just before starting
        // the thread.
        if (screenState == 0x01) {
            // Both time reads happen back to back, so elapsed is close to 0 and the splash stays up
            // for about one full second.
            long splashStart = System.currentTimeMillis();

            long elapsed = System.currentTimeMillis() - splashStart;
            if (elapsed < 1000) {
                try {
                    Thread.sleep(1000 - elapsed);
                } catch (InterruptedException e) {
                }
            }
            // The switch to the main menu happens on this thread, and repaint asks the system to
            // call paint with the new state.
            screenState = 0x02;
            repaint();

        }

        // 1296000000 ms is 15 * 24 * 3600 * 1000. The check runs once, about a second after start.
        // If trialStart is still 0 at that moment, the difference is far beyond the limit and
        // registered is cleared.
        if (System.currentTimeMillis() - trialStart > 1296000000) // 15 days
        {
            System.out.println(trialStart);
            System.out.println(System.currentTimeMillis() - trialStart);

            registered = false;
        }

    }

    public final void paint(Graphics g) {

        System.out.println("submenu_index=" + submenuIndex);
        System.out.println("content_row_max=" + contentRowMax);
        System.out.println("submenu_bar_index=" + submenuBarIndex);
        System.out.println("menu_bar_index=" + menuIndex);
        System.out.println("submenu_actual_index=" + submenuActualIndex);
        // White fill first; the splash and the message screens draw over this background, and a
        // state with no case shows only the fill.
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Values of screenState: 1 splash, 2 main menu, 3 category list, 4 dish detail, 5
        // favorites list, 6 help, 7 favorite added, 8 favorite detail, 9 already in favorites, 11
        // deleted, 12 favorites empty, 13 unlock prompt.
        switch (screenState) {
            case 0x01: // 1 splash
                drawSplash(g);
                break;
            case 0x02: // 2 main menu
                drawMainMenu(g);
                break;
            case 0x03: // 3 list (category)
                drawCategoryPage(g);
                break;
            case 0x04: // 4 dish detail
                drawDishDetail(g);
                break;
            case 0x05: // 5 favorites
                g.drawImage(backgroundImage, 0, 0, g.LEFT | g.TOP);

                g.drawImage(textImages[5], 75, 10, g.LEFT | g.TOP);

                g.setColor(highlightColor);

                // Eight rows per page. Row i shows favorite listPage * 8 + i only if it exists, so
                // the last page may show fewer rows, and with no favorites only the heading and
                // labels are drawn.
                for (int i = 0; i < 8; i++) {
                    if (((listPage * 8) + i) <= favoriteTitles.size() - 1) {
                        // The bar marks listRow rather than i. The 24-pixel row spacing is the one
                        // handleFavoritesTouch uses for its hit boxes.
                        g.drawImage(barImage, 0, 58 + (listRow * 24), Graphics.TOP | Graphics.LEFT);
                        g.setColor(textColor);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                        g.drawString(favoriteTitles.elementAt(i + (listPage * 8)).toString(), (screenWidth - font.stringWidth(favoriteTitles.elementAt(i + (listPage * 8)).toString())) / 2, 65 + (24 * i), Graphics.TOP | Graphics.LEFT);

                    }

                    // The 菜单 label, which opens the page overlay, appears only when there is more
                    // than one page: 8 favorites give (8 - 1) / 8 = 0, and 9 give 1.
                    if ((favoriteTitles.size() - 1) / 8 > 0) {
                        g.setColor(highlightColor);
                        g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setColor(13503358);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                // Page count is (size - 1) / 8 + 1. Java division truncates toward zero, so 0
                // favorites give (-1) / 8 + 1 = 1 page, and 17 favorites give 3.
                g.drawString("第" + (listPage + 1) + "页，共" + (((favoriteTitles.size() - 1) / 8) + 1) + "页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);

                g.setColor(highlightColor);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                // This layout has to match handleFavoritesKey and handleFavoritesTouch. Middle
                // pages show 上一页 and 下一页 as focus 0 and 1, the last page shows only 上一页 and the
                // first page only 下一页, in each case as focus 0.
                if (pageSelectMode) {
                    if ((listPage > 0) && (listPage < (((favoriteTitles.size() - 1) / 8) + 1) - 1)) {
                        g.setColor(196, 200, 247);
                        g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                        g.setColor(0x00ffffff);
                        for (int i = 0; i < 2; i++) {
                            g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                        }
                        g.setColor(0x00ffffff);
                        g.drawString("上一页", 6, 258, Graphics.TOP | Graphics.LEFT);
                        g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                        switch (pageNavFocus) {
                            case 0:
                                g.setColor(0x00FF0000); // red
                                g.drawString("上一页", 6, 258, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                                g.setColor(0x00FF0000); // red
                                g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } else {
                        if (listPage > 0) {
                            g.setColor(196, 200, 247);
                            g.fillRect(2, 280, font.stringWidth("下一页") + 10, 28);
                            g.setColor(0x00ffffff);
                            for (int i = 0; i < 1; i++) {
                                g.drawRect(3, 281, font.stringWidth("下一页") + 7, 25);
                            }
                            g.setColor(0x00ffffff);

                            g.drawString("上一页", 6, 283, Graphics.TOP | Graphics.LEFT);

                            switch (pageNavFocus) {
                                case 0:
                                    g.setColor(0x00FF0000); // red
                                    g.drawString("上一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        } else {

                            g.setColor(196, 200, 247);
                            g.fillRect(2, 280, font.stringWidth("下一页") + 10, 28);
                            g.setColor(0x00ffffff);
                            for (int i = 0; i < 1; i++) {
                                g.drawRect(3, 281, font.stringWidth("下一页") + 7, 25);
                            }
                            g.setColor(0x00ffffff);

                            g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                            switch (pageNavFocus) {
                                case 0:
                                    g.setColor(0x00FF0000); // red
                                    g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                }

                // The arrow hints follow selectedIndex: up when an earlier favorite exists, and
                // down, drawn as the up image turned 180 degrees, when a later one exists.
                if (selectedIndex > 0) {
                    g.drawImage(arrowUpImage, 70, 290, g.TOP | g.LEFT);
                }
                if (selectedIndex < favoriteValues.size() - 1) {
                    g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), Sprite.TRANS_ROT180, 160, 290, g.TOP | g.LEFT);
                }
                break;
            case 0x06: // 6 help
                g.drawImage(backgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[6], 90, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                // Nine lines from helpPage; at helpPage 7 this shows entries 7 to 15, the last of
                // the 16.
                for (int i = 0; i < 9; i++) {

                    g.drawString(helpTexts[i + helpPage], 20, 60 + (i * 24), Graphics.TOP | Graphics.LEFT);
                }
                if (helpPage > 0) {
                    g.drawImage(arrowUpImage, 70, 290, g.TOP | g.LEFT);

                }
                if (helpPage < 7) {
                    g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), Sprite.TRANS_ROT180, 160, 290, g.TOP | g.LEFT);
                }
                g.setColor(highlightColor);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 0x07: // 7 favorite added
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.setColor(highlightColor);
                g.drawString("恭喜你，收藏成功！", (screenWidth - font.stringWidth("恭喜你，收藏成功！")) / 2, 120, Graphics.TOP | Graphics.LEFT);

                g.setColor(highlightColor);
                g.drawString("查看我的收藏", 10, 290, Graphics.TOP | Graphics.LEFT);
                // The left label opens favorites through handleSavedKey, and the right label
                // returns to the dish just added.
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 0x08: // 8 favorite detail
                drawFavoriteDetail(g);

                break;
            case 0x09: // 9 duplicate
                // Shown when the dish's title already matches a favorite; back is the only way
                // out.
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.setColor(highlightColor);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                g.drawString("对不起，已经收藏了，", (screenWidth - font.stringWidth("对不起，已经收藏了，")) / 2, 120, Graphics.TOP | Graphics.LEFT);
                g.drawString("不能重复收藏！", (screenWidth - font.stringWidth("不能重复收藏！")) / 2, 145, Graphics.TOP | Graphics.LEFT);
                g.setColor(highlightColor);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 0x0b: // 11 deleted
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.setColor(highlightColor);
                g.drawString("恭喜你，删除成功！", (screenWidth - font.stringWidth("恭喜你，删除成功！")) / 2, 120, Graphics.TOP | Graphics.LEFT);
                g.setColor(highlightColor);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 0x0c: // 12 favorites empty
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.setColor(highlightColor);
                g.drawString("收藏已为空", (screenWidth - font.stringWidth("收藏已为空")) / 2, 120, Graphics.TOP | Graphics.LEFT);
                g.drawString("请按返回键返回主菜单", (screenWidth - font.stringWidth("请按返回键返回主菜单")) / 2, 145, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            // Unlock prompt: the left soft key, labelled 发送, starts a SmsSendTask in handleAskKey,
            // and the right soft key goes back to the category list.
            case 0x0d:
                g.drawImage(backgroundImage, 0, 0, g.LEFT | g.TOP);
                g.setColor(highlightColor);

                g.drawString("想知道更多菜的做法?", (screenWidth - font.stringWidth("想知道更多菜的做法?")) / 2, 150, Graphics.TOP | Graphics.LEFT);
                g.drawString("请点击发送键破解", (screenWidth - font.stringWidth("请点击确定键破解短信")) / 2, 175, Graphics.TOP | Graphics.LEFT);
                g.drawString("（‰明月♂→客破解）", (screenWidth - font.stringWidth("（‰明月♂→客破解）")) / 2, 200, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("发送", 10, 290, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    // Draw dish detail screen for favorite selection
    private void drawFavoriteDetail(Graphics g) {
        // The text is split into lines again on every paint, for a width of 240 - 25 = 215 with
        // the large font's metrics; the handlers then bound favoriteScrollOffset by this result's
        // size.
        favoriteDetailLines = StringSplitter.wrapText(favoriteValues.elementAt(selectedIndex).toString(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), screenWidth - 25);
        g.drawImage(backgroundImage, 0, 0, g.LEFT | g.TOP);
        g.setColor(highlightColor);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // (240 + 18 - width) / 2 places the title 9 pixels right of the centre, using the default
        // font's width.
        g.drawString((String) favoriteTitles.elementAt(selectedIndex), (screenWidth + 18 - font.stringWidth(favoriteTitles.elementAt(selectedIndex).toString())) / 2, 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);

        // Nine lines from favoriteScrollOffset. An index past the end throws from elementAt and is
        // caught, so short text just draws fewer lines.
        for (int i = 0; i < 9; i++) {

            try {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString(favoriteDetailLines.elementAt(i + favoriteScrollOffset).toString(), 20, 70 + (i * 24), Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
        }
        g.setColor(highlightColor);
        // With only one favorite left, the left soft key deletes it at once (see
        // handleFavoriteDetailKey), so the label reads 删除 instead of 菜单.
        if (favoriteTitles.size() > 1) {
            g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("删除", 10, 290, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
        // Previous/next/delete overlay
        if (editMode) {
            // These three layouts use the same tests on selectedIndex that handleFavoriteDetailKey
            // and handleFavoriteDetailTouch use to read favoriteActionFocus: a middle entry gets
            // 上一个, 下一个 and 删除; the last gets 上一个 and 删除; the first gets 下一个 and 删除.
            if (selectedIndex > 0 && selectedIndex < favoriteValues.size() - 1) {
                g.setColor(196, 200, 247);
                g.fillRect(2, 230, font.stringWidth("下一页") + 10, 80);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 3; i++) {
                    g.drawRect(3, 231 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.setColor(0x00ffffff);
                g.drawString("上一个", 6, 233, Graphics.TOP | Graphics.LEFT);
                g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (favoriteActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("上一个", 6, 233, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setColor(0x00FF0000);
                        g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else if (selectedIndex > 0) {
                g.setColor(196, 200, 247);
                g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.drawString("上一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (favoriteActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("上一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else {
                g.setColor(196, 200, 247);
                g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (favoriteActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("删除", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

        if (favoriteScrollOffset > 0) {
            g.drawImage(arrowUpImage, 70, 290, g.TOP | g.LEFT);
        }
        // When the text has fewer than 9 lines, size - 9 is negative and no down arrow is drawn.
        if (favoriteScrollOffset < favoriteDetailLines.size() - 9) {
            g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), Sprite.TRANS_ROT180, 160, 290, g.TOP | g.LEFT);

        }
    }

    // Draw dish detail page
    private void drawDishDetail(Graphics g) {
        // The text at submenuActualIndex of the loaded category is split into lines on every
        // paint, as in drawFavoriteDetail, so menuValues must already hold the current category.
        detailLines = StringSplitter.wrapText(menuValues.elementAt(submenuActualIndex).toString(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), screenWidth - 25);

        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(highlightColor);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString((String) menuTitles.elementAt(submenuActualIndex), screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
        g.setColor(textColor);

        // Nine centred lines from detailScrollOffset; lines past the end are skipped through the
        // caught exception.
        for (int i = 0; i < 9; i++) {
            try {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString(detailLines.elementAt(i + detailScrollOffset).toString(), this.getWidth() / 2, 60 + (i * 24), Graphics.TOP | Graphics.HCENTER);
            } catch (Exception e) {
            }
        }
        g.setColor(highlightColor);
        g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
        g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);

        // Button hints for adding to favorites, navigation, etc
        if (favoriteMode) {
            // 39 is the last index of a 40-dish category. The three layouts are the ones
            // handleDishDetailKey and handleDishDetailTouch use to read dishActionFocus: a middle
            // dish gets three buttons, dish 0 gets 下一个 and 收藏, dish 39 gets 上一个 and 收藏.
            if (submenuActualIndex > 0 && submenuActualIndex < 39) {
                g.setColor(196, 200, 247);
                g.fillRect(2, 230, font.stringWidth("下一页") + 10, 80);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 3; i++) {
                    g.drawRect(3, 231 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.setColor(0x00ffffff);
                g.drawString("上一个", 6, 233, Graphics.TOP | Graphics.LEFT);
                g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (dishActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("上一个", 6, 233, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setColor(0x00FF0000);
                        g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else if (submenuActualIndex > 0) {
                g.setColor(196, 200, 247);
                g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.setColor(0x00ffffff);
                g.drawString("上一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (dishActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("上一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else {
                g.setColor(196, 200, 247);
                g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.setColor(0x00ffffff);
                g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                switch (dishActionFocus) {
                    case 0:
                        g.setColor(0x00FF0000);
                        g.drawString("下一个", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000);
                        g.drawString("收藏", 8, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
        if (detailScrollOffset > 0) {
            g.drawImage(arrowUpImage, 70, 290, g.TOP | g.LEFT);

        }
        if (detailScrollOffset < detailLines.size() - 9) {
            g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), Sprite.TRANS_ROT180, 160, 290, g.TOP | g.LEFT);

        }
    }

    // Draws the category content list for the selected category
    private void drawCategoryPage(Graphics g) {
        // One case per category, using heading tile textImages[menuIndex] and the matching name
        // array; apart from these the cases draw the same thing.
        switch (menuIndex) {
            case 0:
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[0], 75, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                // The bar position comes from submenuActualIndex % 8, which equals submenuBarIndex
                // while the page/row invariant holds. Row i shows name submenuIndex * 8 + i, so
                // page 2, row 3 shows entry 19.
                for (int i = 0; i < 8; i++) {
                    g.drawImage(barImage, 0, 48 + ((submenuActualIndex % 8) * 24), g.TOP | g.LEFT);
                    // The bound uses dishesGroupOne's length in all five cases; each group holds
                    // 40 names, so the limit is the same for all of them.
                    if ((submenuIndex * 8) + i < dishesGroupOne.length) {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                        g.drawString(dishesGroupOne[i + (submenuIndex * 8)], (screenWidth - font.stringWidth(dishesGroupOne[i + (submenuIndex * 8)])) / 2, 55 + (24 * i), Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setColor(13503358);
                // The total is fixed at 5 pages because each category has 40 dishes at 8 per page.
                g.drawString("第" + (submenuIndex + 1) + "页，共5页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);
                g.setColor(highlightColor);
                g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[1], 75, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                for (int i = 0; i < 8; i++) {
                    g.drawImage(barImage, 0, 48 + ((submenuActualIndex % 8) * 24), g.TOP | g.LEFT);
                    if ((submenuIndex * 8) + i < dishesGroupOne.length) {
                        // In cases 1 to 4 a failed draw is caught, which leaves that row blank.
                        try {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                            g.drawString(dishesGroupTwo[i + (submenuIndex * 8)], (screenWidth - font.stringWidth(dishesGroupTwo[i + (submenuIndex * 8)])) / 2, 55 + (24 * i), Graphics.TOP | Graphics.LEFT);
                        } catch (Exception e) {
                        }
                    }
                }
                g.setColor(13503358);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("第" + (submenuIndex + 1) + "页，共5页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);
                g.setColor(highlightColor);
                g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[2], 75, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                for (int i = 0; i < 8; i++) {
                    g.drawImage(barImage, 0, 48 + ((submenuActualIndex % 8) * 24), g.TOP | g.LEFT);
                    if ((submenuIndex * 8) + i < dishesGroupOne.length) {
                        try {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                            g.drawString(dishesGroupThree[i + (submenuIndex * 8)], (screenWidth - font.stringWidth(dishesGroupThree[i + (submenuIndex * 8)])) / 2, 55 + (24 * i), Graphics.TOP | Graphics.LEFT);
                        } catch (Exception e) {
                        }
                    }
                }
                g.setColor(13503358);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                g.drawString("第" + (submenuIndex + 1) + "页，共5页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);

                g.setColor(highlightColor);
                g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[3], 75, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                for (int i = 0; i < 8; i++) {
                    g.drawImage(barImage, 0, 48 + ((submenuActualIndex % 8) * 24), g.TOP | g.LEFT);
                    if ((submenuIndex * 8) + i < dishesGroupOne.length) {
                        try {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                            g.drawString(dishesGroupFour[i + (submenuIndex * 8)], (screenWidth - font.stringWidth(dishesGroupFour[i + (submenuIndex * 8)])) / 2, 55 + (24 * i), Graphics.TOP | Graphics.LEFT);
                        } catch (Exception e) {
                        }
                    }
                }
                g.setColor(13503358);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                g.drawString("第" + (submenuIndex + 1) + "页，共5页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);

                g.setColor(highlightColor);
                g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(submenuBackgroundImage, 0, 0, g.LEFT | g.TOP);
                g.drawImage(textImages[4], 75, 10, g.LEFT | g.TOP);
                g.setColor(textColor);
                for (int i = 0; i < 8; i++) {
                    g.drawImage(barImage, 0, 48 + ((submenuActualIndex % 8) * 24), g.TOP | g.LEFT);
                    if ((submenuIndex * 8) + i < dishesGroupOne.length) {
                        try {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                            g.drawString(dishesGroupFive[i + (submenuIndex * 8)], (screenWidth - font.stringWidth(dishesGroupFive[i + (submenuIndex * 8)])) / 2, 55 + (24 * i), Graphics.TOP | Graphics.LEFT);
                        } catch (Exception e) {
                        }
                    }
                }
                g.setColor(13503358);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                g.drawString("第" + (submenuIndex + 1) + "页，共5页", (screenWidth - font.stringWidth("第1页，共5页")) / 2, 270, Graphics.TOP | Graphics.LEFT);

                g.setColor(highlightColor);
                g.drawString("菜单", 10, 290, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", 200, 290, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Show page navigation if needed
        if (pageButtonsShown) {
            // This layout must match handleCategoryKey and handleCategoryTouch: pages 1 to 3 show
            // 上一页 and 下一页 as focus 0 and 1, page 4 shows only 上一页 and page 0 only 下一页, each as
            // focus 0.
            if ((submenuIndex > 0) && (submenuIndex < 4)) {
                g.setColor(196, 200, 247);
                g.fillRect(2, 255, font.stringWidth("下一页") + 10, 55);
                g.setColor(0x00ffffff);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(3, 256 + (i * 25), font.stringWidth("下一页") + 7, 25);
                }
                g.setColor(0x00ffffff);

                g.drawString("上一页", 6, 258, Graphics.TOP | Graphics.LEFT);
                g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);

                switch (pageButtonFocus) {
                    case 0:
                        g.setColor(0x00FF0000); // red
                        g.drawString("上一页", 6, 258, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setColor(0x00FF0000); // red
                        g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            } else {
                if (submenuIndex > 0) {
                    g.setColor(196, 200, 247);
                    g.fillRect(2, 280, font.stringWidth("下一页") + 10, 30);
                    g.setColor(0x00ffffff);
                    for (int i = 0; i < 1; i++) {
                        g.drawRect(3, 281, font.stringWidth("下一页") + 7, 25);
                    }
                    g.setColor(0x00ffffff);
                    g.drawString("上一页", 6, 283, Graphics.TOP | Graphics.LEFT);

                    switch (pageButtonFocus) {
                        case 0:
                            g.setColor(0x00FF0000); // red
                            g.drawString("上一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                } else {
                    g.setColor(196, 200, 247);
                    g.fillRect(2, 280, font.stringWidth("下一页") + 10, 30);
                    g.setColor(0x00ffffff);
                    for (int i = 0; i < 1; i++) {
                        g.drawRect(3, 281, font.stringWidth("下一页") + 7, 25);
                    }
                    g.setColor(0x00ffffff);
                    g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                    switch (pageButtonFocus) {
                        case 0:
                            g.setColor(0x00FF0000); // red
                            g.drawString("下一页", 6, 283, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            }
        }
        // The arrows follow the dish index, not the page: no up arrow at dish 0 and no down arrow
        // at dish 39.
        if (submenuActualIndex > 0) {
            g.drawImage(arrowUpImage, 70, 290, g.TOP | g.LEFT);
        }
        if (submenuActualIndex < 39) {
            g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), Sprite.TRANS_ROT180, 160, 290, g.TOP | g.LEFT);
        }
    }

    // Draws the splash/logo screen at startup
    private void drawSplash(Graphics g) {
        g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Draw main menu listing categories
    private void drawMainMenu(Graphics g) {
        // menu.png holds the whole menu, and only the bar moves: 30 pixels per row from y 34, the
        // same rows that handleMenuTouch tests.
        g.drawImage(menuImage, 0, 0, g.TOP | g.LEFT);
        g.drawImage(barImage, 0, 34 + (menuIndex * 30), g.TOP | g.LEFT);
    }

    // Keyboard press handler for all screens
    public final void keyPressed(int keyCode) {
        // Key codes used throughout: -1 up, -2 down, -5 OK, -6 left soft key, -7 right soft key,
        // and KEY_POUND and KEY_STAR for the '#' and '*' keys.
        switch (screenState) {
            // Keys are ignored on the splash, so input takes effect only after run has moved to
            // the main menu.
            case 0x01: // 1 splash
                break;
            case 0x02: // 2 main menu
                handleMenuKey(keyCode);
                break;
            case 0x03: // 3 category list
                handleCategoryKey(keyCode);
                break;
            case 0x04: // 4 dish detail
                handleDishDetailKey(keyCode);
                break;
            case 0x05: // 5 favorites
                handleFavoritesKey(keyCode);
                break;
            case 0x06: // 6 help
                handleHelpKey(keyCode);
                break;
            case 0x07: // 7 favorite added
                handleSavedKey(keyCode);
                break;
            case 0x08: // 8 favorite detail
                handleFavoriteDetailKey(keyCode);
                break;
            case 0x09: // 9 duplicate favorite
                handleDuplicateKey(keyCode);
                break;
            case 0x0a: // 10 unused
                break;
            case 0x0b: // 11 favorite deleted
                handleDeletedKey(keyCode);
                break;
            case 0x0c: // 12 favorites empty
                handleEmptyKey(keyCode);
                break;
            case 0x0d: // 13 unlock prompt
                handleAskKey(keyCode);
                break;
        }
        // Every key triggers a redraw, whether or not a handler changed anything.
        repaint();
    }

    // Key handler for the unlock prompt screen
    private void handleAskKey(int keyCode) {
        // Each press starts another thread with a SmsSendTask that is given this canvas; this
        // method does not wait for it or change the screen.
        if (keyCode == -6) {
            actionThread = new Thread(new SmsSendTask(this));
            actionThread.start();
        }

        // Back always leads to the category list, even when the prompt was reached from a dish
        // detail through 下一个 or #.
        if (keyCode == -7) // right soft key
        {
            screenState = 0x03;
        }
    }

    // Key handler for favorites being empty
    private void handleEmptyKey(int keyCode) {
        // Only the right soft key does anything here, and it returns to the main menu.
        if (keyCode == -7) // right soft key
        {
            screenState = 0x02;
        }
    }

    // Key handler for the help screen
    private void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -7: // right soft key
                screenState = 0x02;
                helpPage = 0;
                break;
            // Up and down keep helpPage within 0 to 7, so paint's nine lines never run past the
            // end of helpTexts.
            case -2: // down
                if (helpPage < 7) {
                    helpPage = helpPage + 1;
                } else {
                    helpPage = 7;
                }
                break;
            case -1: // up
                if (helpPage > 0) {
                    helpPage--;
                } else {
                    helpPage = 0;
                }
                break;
        }
    }

    /**
     * Back returns to the dish detail that was already in the favorites; nothing was added. The
     * touch path gets the same result through handleSavedKey(-7).
     */
    private void handleDuplicateKey(int keyCode) {
        if (keyCode == -7) // right soft key
        {
            screenState = 0x04;
        }
    }

    /**
     * The left soft key opens the favorites list. It resets the category page, row and dish index
     * but leaves the favorites position as it was.
     */
    private void handleSavedKey(int keyCode) {

        if (keyCode == -7) // right soft key
        {
            screenState = 0x04;
        }
        if (keyCode == -6) // left soft key
        {
            submenuIndex = 0;
            submenuBarIndex = 0;
            submenuActualIndex = 0;
            screenState = 0x05;
        }
    }

    /**
     * A deletion has set selectedIndex to 0, so back opens the first remaining favorite, or the
     * empty screen when none is left.
     */
    private void handleDeletedKey(int keyCode) {
        if (keyCode == -7) // right soft key
        {
            if (favoriteTitles.size() > 0) {
                screenState = 0x08;
            } else {
                screenState = 0x0c;
            }
        }
    }

    /**
     * Keys on a favorite's detail: right closes the overlay or goes back to the list; left opens
     * the overlay, or deletes when only one favorite is left; OK runs the focused overlay button;
     * up and down scroll or move focus; # and * step through the favorites.
     */
    private void handleFavoriteDetailKey(int keyCode) {
        switch (keyCode) {
            case -7: // right soft key
                // Back first closes the overlay if it is open; only the next press returns to the
                // list, with the scroll reset for the next favorite opened.
                if (!editMode) {
                    favoriteScrollOffset = 0;
                    screenState = 0x05;
                } else {
                    editMode = false;
                    favoriteActionFocus = 0;
                }
                break;
            case -6: // left soft key
                // With two or more favorites the left key only opens the overlay; pressing it
                // again while the overlay is open does nothing.
                if (favoriteTitles.size() > 1) {
                        // menu mode
                    if (!editMode) {
                        editMode = true;
                        favoriteActionFocus = 0;
                        return;

                    }
                } else {

                    // One favorite left: delete it at once. Both vectors are rebuilt from
                    // temporary copies that skip index selectedIndex, which keeps titles and texts
                    // aligned; deleting index 1 of [A, B, C] leaves [A, C].
                    Vector keptTitles = new Vector();
                    Vector keptValues = new Vector();
                    for (int i = 0; i < selectedIndex; i++) {
                        keptTitles.addElement(favoriteTitles.elementAt(i));
                        keptValues.addElement(favoriteValues.elementAt(i));
                    }
                    for (int i = selectedIndex + 1; i < favoriteTitles.size(); i++) {
                        keptTitles.addElement(favoriteTitles.elementAt(i));
                        keptValues.addElement(favoriteValues.elementAt(i));
                    }
                    favoriteTitles.removeAllElements();
                    favoriteValues.removeAllElements();
                    for (int i = 0; i < keptTitles.size(); i++) {
                        favoriteTitles.addElement(keptTitles.elementAt(i));
                        favoriteValues.addElement(keptValues.elementAt(i));
                    }
                    // The position goes back to the first favorite on page 0, and the deleted
                    // screen follows.
                    selectedIndex = 0;
                    listRow = 0;
                    listPage = 0;
                    screenState = 0x0b;
                }
                break;
            case -5: // center/ok
                if (editMode) {

                    // Same button layout as the overlay in drawFavoriteDetail, so the meaning of
                    // favoriteActionFocus depends on where selectedIndex sits.
                    if (selectedIndex > 0 && selectedIndex < favoriteValues.size() - 1) {
                        switch (favoriteActionFocus) {
                            case 0:

                                // 上一个 moves the list position back one. On a later page, row 0
                                // wraps to row 7 of the previous page, so page 1, row 0 becomes
                                // page 0, row 7; on page 0 the row stops at 0. The scroll resets
                                // so the newly shown favorite starts at its first line.
                                if (favoriteTitles.size() != 0) {
                                    if (listPage > 0) {
                                        if (listRow == 0 && listPage > 0) {
                                            listPage--;
                                        }
                                        if (listRow == 0) {
                                            listRow = 7;
                                        } else {
                                            listRow--;
                                        }
                                    } else if (listRow > 0) {
                                        listRow--;
                                    }

                                    if (selectedIndex <= 0) {
                                        selectedIndex = 0;
                                    } else {
                                        selectedIndex--;
                                    }
                                    favoriteScrollOffset = 0;
                                }
                                break;
                            case 1:
                                // 下一个: at row 7 the page moves on if there is a later page. With
                                // more than 7 favorites the row then wraps from 7 to 0, so 10
                                // favorites at index 7 (page 0, row 7) give page 1, row 0, index
                                // 8. With 7 or fewer the row stops at the last entry.
                                if (favoriteTitles.size() != 0) {
                                    if (listRow >= 7) {
                                        if (listPage < (favoriteTitles.size() - 1) / 8) {
                                            listPage++;
                                        }
                                    }
                                    if (favoriteTitles.size() <= 7) {
                                        if (listRow >= favoriteTitles.size() - 1) {
                                            listRow = favoriteTitles.size() - 1;
                                        } else {
                                            listRow++;
                                        }
                                    } else {
                                        if (listRow == 7) {
                                            listRow = 0;
                                        } else {
                                            listRow++;
                                        }

                                    }

                                    if (selectedIndex >= favoriteTitles.size() - 1) {
                                        selectedIndex = favoriteTitles.size() - 1;
                                    } else {
                                        selectedIndex++;
                                    }
                                    favoriteScrollOffset = 0;
                                }
                                break;
                            case 2:
                                // 删除 closes the overlay and does the same rebuild as the
                                // single-favorite path, then shows the deleted screen.
                                editMode = false;
                                Vector keptTitles = new Vector();
                                Vector keptValues = new Vector();
                                for (int i = 0; i < selectedIndex; i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                for (int i = selectedIndex + 1; i < favoriteTitles.size(); i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                favoriteTitles.removeAllElements();
                                favoriteValues.removeAllElements();
                                for (int i = 0; i < keptTitles.size(); i++) {
                                    favoriteTitles.addElement(keptTitles.elementAt(i));
                                    favoriteValues.addElement(keptValues.elementAt(i));
                                }
                                selectedIndex = 0;
                                listRow = 0;
                                listPage = 0;
                                screenState = 0x0b;
                                break;
                        }
                    } else if (selectedIndex > 0) {
                        // Last favorite: only 上一个 (0) and 删除 (1) are on screen.
                        switch (favoriteActionFocus) {
                            case 0:
                                if (favoriteTitles.size() != 0) {
                                    if (listPage > 0) {
                                        if (listRow == 0 && listPage > 0) {
                                            listPage--;
                                        }
                                        if (listRow == 0) {
                                            listRow = 7;
                                        } else {
                                            listRow--;
                                        }
                                    } else if (listRow > 0) {
                                        listRow--;
                                    }

                                    if (selectedIndex <= 0) {
                                        selectedIndex = 0;
                                    } else {
                                        selectedIndex--;
                                    }
                                    favoriteScrollOffset = 0;
                                }
                                break;
                            case 1:
                                editMode = false;
                                Vector keptTitles = new Vector();
                                Vector keptValues = new Vector();
                                for (int i = 0; i < selectedIndex; i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                for (int i = selectedIndex + 1; i < favoriteTitles.size(); i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                favoriteTitles.removeAllElements();
                                favoriteValues.removeAllElements();
                                for (int i = 0; i < keptTitles.size(); i++) {
                                    favoriteTitles.addElement(keptTitles.elementAt(i));
                                    favoriteValues.addElement(keptValues.elementAt(i));
                                }
                                selectedIndex = 0;
                                listRow = 0;
                                listPage = 0;
                                screenState = 0x0b;
                                break;
                        }
                    } else {
                        // First favorite: only 下一个 (0) and 删除 (1) are on screen.
                        switch (favoriteActionFocus) {
                            case 0:
                                if (favoriteTitles.size() != 0) {
                                    if (listRow >= 7) {
                                        if (listPage < (favoriteTitles.size() - 1) / 8) {
                                            listPage++;
                                        }
                                    }
                                    if (favoriteTitles.size() <= 7) {
                                        if (listRow >= favoriteTitles.size() - 1) {
                                            listRow = favoriteTitles.size() - 1;
                                        } else {
                                            listRow++;
                                        }
                                    } else {
                                        if (listRow == 7) {
                                            listRow = 0;
                                        } else {
                                            listRow++;
                                        }

                                    }

                                    if (selectedIndex >= favoriteTitles.size() - 1) {
                                        selectedIndex = favoriteTitles.size() - 1;
                                    } else {
                                        selectedIndex++;
                                    }
                                    favoriteScrollOffset = 0;
                                }
                                break;
                            case 1:
                                editMode = false;
                                Vector keptTitles = new Vector();
                                Vector keptValues = new Vector();
                                for (int i = 0; i < selectedIndex; i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                for (int i = selectedIndex + 1; i < favoriteTitles.size(); i++) {
                                    keptTitles.addElement(favoriteTitles.elementAt(i));
                                    keptValues.addElement(favoriteValues.elementAt(i));
                                }
                                favoriteTitles.removeAllElements();
                                favoriteValues.removeAllElements();
                                for (int i = 0; i < keptTitles.size(); i++) {
                                    favoriteTitles.addElement(keptTitles.elementAt(i));
                                    favoriteValues.addElement(keptValues.elementAt(i));
                                }
                                selectedIndex = 0;
                                listRow = 0;
                                listPage = 0;
                                screenState = 0x0b;
                                break;
                        }
                    }
                }
                break;
            case -2: // down
                // Outside the overlay, down scrolls only while at least 9 lines remain on screen.
                // In the overlay, focus stops at the last button shown: 2 for a middle favorite, 1
                // at either end.
                if (!editMode) {
                    if (favoriteScrollOffset < favoriteDetailLines.size() - 9) {
                        favoriteScrollOffset++;
                    }
                } else {
                    if (selectedIndex > 0 && selectedIndex < favoriteValues.size() - 1) {
                        if (favoriteActionFocus >= 2) {
                            favoriteActionFocus = 2;
                        } else {
                            favoriteActionFocus++;
                        }
                    } else {
                        if (favoriteActionFocus >= 1) {
                            favoriteActionFocus = 1;
                        } else {
                            favoriteActionFocus++;
                        }

                    }
                }
                break;
            case -1: // up
                if (!editMode) {
                    if (favoriteScrollOffset > 0) {
                        favoriteScrollOffset--;
                    }
                } else {
                    if (favoriteActionFocus <= 0) {
                        favoriteActionFocus = 0;
                    } else {
                        favoriteActionFocus--;
                    }
                }

                break;
            // # moves to the next favorite with the same page and row steps as 下一个. With more than
            // 7 favorites, the extra selectedIndex test holds the row at the last entry: with
            // exactly 8 favorites at index 7 the row stays 7 instead of wrapping to 0.
            case KEY_POUND: // next

                if (favoriteTitles.size() != 0) {
                    if (listRow >= 7) {
                        if (listPage < (favoriteTitles.size() - 1) / 8) {
                            listPage++;
                        }
                    }
                    if (favoriteTitles.size() <= 7) {
                        if (listRow >= favoriteTitles.size() - 1) {
                            listRow = favoriteTitles.size() - 1;
                        } else {
                            listRow++;
                        }
                    } else if (selectedIndex < favoriteTitles.size() - 1) {
                        if (listRow == 7) {
                            listRow = 0;
                        } else {
                            listRow++;
                        }

                    }

                    if (selectedIndex >= favoriteTitles.size() - 1) {
                        selectedIndex = favoriteTitles.size() - 1;
                    } else {
                        selectedIndex++;
                    }

                }

                break;
            // * moves back one favorite with the same steps as 上一个.
            case KEY_STAR: // previous

                if (favoriteTitles.size() != 0) {
                    if (listPage > 0) {
                        if (listRow == 0 && listPage > 0) {
                            listPage--;
                        }
                        if (listRow == 0) {
                            listRow = 7;
                        } else {
                            listRow--;
                        }
                    } else if (listRow > 0) {
                        listRow--;
                    }

                    if (selectedIndex <= 0) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex--;
                    }
                }
                break;
        }
    }

    // Handles favorites browser page key presses
    private void handleFavoritesKey(int keyCode) {
        switch (keyCode) {
            // Back closes the page overlay if it is open; otherwise it resets the favorites
            // position and returns to the main menu.
            case -7: // right soft key
                if (!pageSelectMode) {
                    favoriteScrollOffset = 0;
                    selectedIndex = 0;

                    listPage = 0;
                    listRow = 0;
                    pageNavFocus = 0;
                    screenState = 0x02;
                } else {
                    pageSelectMode = false;
                    pageNavFocus = 0;
                }

                break;
            case -6: // left soft key
                // The overlay is offered only when there is more than one page, the same test
                // paint uses to show the 菜单 label.
                if (((favoriteTitles.size() - 1) / 8) > 0) {
                    if (!pageSelectMode) {
                        pageSelectMode = true;
                        pageNavFocus = 0;
                    }
                }
                break;
            case -5: // center/ok
                if (!pageSelectMode) {
                    // OK opens the highlighted favorite's detail, but only when at least one
                    // favorite exists.
                    if (favoriteTitles.size() != 0) {
                        // Display dish detail screen for selected favorite
                        screenState = 0x08;
                        detailScrollOffset = 0;
                    }
                } else {
                    // Middle page: focus 0 goes back a page and 1 goes forward. Either way the row
                    // resets to 0 and selectedIndex becomes the page's first entry, so page 2
                    // gives index 16. The overlay stays open after the move.
                    if ((listPage > 0) && (listPage < (favoriteTitles.size() - 1) / 8)) {
                        switch (pageNavFocus) {
                            case 0:

                                if (listPage > 0) {
                                    listPage--;
                                } else {
                                    listPage = 0;
                                }
                                listRow = 0;
                                selectedIndex = (listPage * 8) + listRow;

                                break;
                            case 1:

                                if (listPage < (favoriteTitles.size() - 1) / 8) {
                                    listRow = 0;
                                    listPage++;
                                } else {
                                    listPage = (favoriteTitles.size() - 1) / 8;
                                }
                                selectedIndex = (listPage * 8) + listRow;
                                break;
                        }
                    } else {
                        // An end page has a single button: it goes back a page on the last page
                        // and forward a page on the first.
                        if (listPage > 0) {
                            if (listPage > 0) {
                                listPage--;
                            } else {
                                listPage = 0;
                            }
                            listRow = 0;
                            selectedIndex = (listPage * 8) + listRow;
                        } else {
                            if (listPage < (favoriteTitles.size() - 1) / 8) {
                                listRow = 0;
                                listPage++;
                                selectedIndex = (listPage * 8) + listRow;
                            }
                        }
                    }
                }
                break;
            case -2: // down
                if (!pageSelectMode) {
                    if (favoriteTitles.size() != 0) {
                        // Down moves to the next favorite with the same page and row steps as 下一个
                        // on the detail screen; at the last entry both the row and selectedIndex
                        // stay put.
                        if (listRow >= 7) {
                            if (listPage < (favoriteTitles.size() - 1) / 8) {
                                listPage++;
                            }
                        }
                        if (favoriteTitles.size() <= 7) {
                            if (listRow >= favoriteTitles.size() - 1) {
                                listRow = favoriteTitles.size() - 1;
                            } else {
                                listRow++;
                            }
                        } else {
                            if (selectedIndex < favoriteTitles.size() - 1) {
                                if (listRow == 7) {
                                    listRow = 0;
                                } else {
                                    listRow++;
                                }
                            }
                        }

                        if (selectedIndex >= favoriteTitles.size() - 1) {
                            selectedIndex = favoriteTitles.size() - 1;
                        } else {
                            selectedIndex++;
                        }

                    }
                } else {
                    if (listPage > 0 && listPage < (favoriteTitles.size() - 1) / 8) {
                        if (pageNavFocus >= 1) {
                            pageNavFocus = 1;
                        } else {
                            pageNavFocus++;
                        }
                    } else {

                        // On the first or last page only one button is shown, so focus is held at
                        // 0.
                        pageNavFocus = 0;
                    }
                }
                break;
            case -1: // up
                if (!pageSelectMode) {
                    if (favoriteTitles.size() != 0) {
                        // Up on a later page wraps from row 0 to row 7 of the previous page; on
                        // page 0 the row stops at 0. selectedIndex is then recomputed from page
                        // and row rather than decremented, so page 1, row 0 gives page 0, row 7
                        // and index 7.
                        if (listPage > 0) {
                            if (listRow == 0 && listPage > 0) {
                                listPage--;
                            }
                            if (listRow == 0) {
                                listRow = 7;
                            } else {
                                listRow--;
                            }
                        } else {
                            if (listRow == 0) {
                                listRow = 0;
                            } else {
                                listRow--;
                            }
                        }

                        selectedIndex = (listPage * 8) + listRow;
                    }
                } else {
                    if (pageNavFocus <= 0) {
                        pageNavFocus = 0;
                    } else {
                        pageNavFocus--;
                    }
                }
                break;
            case KEY_POUND: // next page

                // # and * jump a whole page and select its first entry; they do nothing on the
                // last and the first page respectively.
                if (listPage < (favoriteTitles.size() - 1) / 8) {
                    listRow = 0;
                    listPage++;
                    selectedIndex = (listPage * 8) + listRow;
                }

                break;
            case KEY_STAR: // previous page
                if (listPage > 0) {
                    listRow = 0;
                    listPage--;
                    selectedIndex = (listPage * 8) + listRow;
                }
                break;
        }
    }

    // Handles keys for dish detail screen (for category menu)
    private void handleDishDetailKey(int keyCode) {
        switch (keyCode) {
            // Back closes the overlay if it is open; otherwise it returns to the category list,
            // which still highlights submenuActualIndex.
            case -7: // right soft key
                if (!favoriteMode) {
                    detailScrollOffset = 0;
                    screenState = 0x03;
                } else {
                    favoriteMode = false;
                    dishActionFocus = 0;
                }
                break;
            case -6: // left soft key
                // Left only opens the overlay; a second press changes nothing.
                if (!favoriteMode) {
                    favoriteMode = true;
                    dishActionFocus = 0;
                }
                break;
            case -5: // center/ok
                if (favoriteMode) {

                    // Dishes 1 to 38 get three buttons: dishActionFocus 0 is 上一个, 1 is 下一个 and 2
                    // is 收藏.
                    if (submenuActualIndex > 0 && submenuActualIndex < 39) {
                        switch (dishActionFocus) {
                            case 0: // up nav
                                // 上一个 uses the same page and row steps as up on the list, so going
                                // back to the list keeps the highlight on the dish now shown: dish
                                // 8 (page 1, row 0) becomes dish 7 (page 0, row 7).
                                if (submenuIndex > 0) {
                                    if (submenuBarIndex == 0) {
                                        submenuIndex--;
                                    }
                                    if (submenuBarIndex == 0) {
                                        submenuBarIndex = 7;
                                    } else {
                                        submenuBarIndex--;
                                    }
                                } else if (submenuBarIndex > 0) {
                                    submenuBarIndex--;
                                }

                                if (submenuActualIndex <= 0) {
                                    submenuActualIndex = 0;
                                } else {
                                    submenuActualIndex--;
                                }
                                detailScrollOffset = 0;
                                break;
                            case 1: // down nav
                                if ((submenuBarIndex == 7) && (submenuIndex < 4)) {
                                    submenuIndex++;
                                }
                                // From dish 5 or later, an unregistered user gets the unlock
                                // prompt instead of the next dish, so 下一个 reaches dishes 0 to 5,
                                // the same range the category list opens without registration.
                                if (submenuActualIndex < 39) {
                                    if (submenuActualIndex >= 5) {
                                        if (registered == false) {
                                            screenState = 0x0d;
                                            return;
                                        }
                                    }
                                    if (submenuBarIndex == 7) {
                                        submenuBarIndex = 0;
                                    } else {
                                        submenuBarIndex++;
                                    }
                                    submenuActualIndex++;
                                }
                                detailScrollOffset = 0;
                                break;
                            case 2: // favorite
                                favoriteMode = false;
                                // Duplicate check by title equality. favoriteIndex reaches
                                // favoriteTitles.size() only when no title matched.
                                int favoriteIndex;
                                for (favoriteIndex = 0; favoriteIndex <= favoriteTitles.size() - 1; favoriteIndex++) {
                                    if (menuTitles.elementAt(submenuActualIndex).equals(favoriteTitles.elementAt(favoriteIndex))) {
                                        break;
                                    }
                                }
                                // For favorites [A, B] and dish B, the loop stops at 1, which is
                                // not 2, so the duplicate screen is shown. For a new dish, or with
                                // no favorites so the loop never runs, favoriteIndex equals the
                                // size and the dish is appended to both vectors.
                                if (favoriteIndex == favoriteTitles.size()) {

                                    screenState = 0x07;
                                    favoriteTitles.addElement(menuTitles.elementAt(submenuActualIndex));
                                    favoriteValues.addElement(menuValues.elementAt(submenuActualIndex));
                                } else {
                                    screenState = 0x09;
                                }
                                break;
                        }
                    } else if (submenuActualIndex > 0) {
                        // Dish 39: only 上一个 (0) and 收藏 (1) are on screen.
                        switch (dishActionFocus) {
                            case 0:
                                if (submenuIndex > 0) {
                                    if (submenuBarIndex == 0) {
                                        submenuIndex--;
                                    }
                                    if (submenuBarIndex == 0) {
                                        submenuBarIndex = 7;
                                    } else {
                                        submenuBarIndex--;
                                    }
                                } else if (submenuBarIndex > 0) {
                                    submenuBarIndex--;
                                }

                                if (submenuActualIndex <= 0) {
                                    submenuActualIndex = 0;
                                } else {
                                    submenuActualIndex--;
                                }
                                detailScrollOffset = 0;
                                break;
                            case 1:
                                favoriteMode = false;
                                int favoriteIndex;
                                for (favoriteIndex = 0; favoriteIndex <= favoriteTitles.size() - 1; favoriteIndex++) {
                                    if (menuTitles.elementAt(submenuActualIndex).equals(favoriteTitles.elementAt(favoriteIndex))) {
                                        break;
                                    }
                                }
                                if (favoriteIndex == favoriteTitles.size()) {

                                    screenState = 0x07;
                                    favoriteTitles.addElement(menuTitles.elementAt(submenuActualIndex));
                                    favoriteValues.addElement(menuValues.elementAt(submenuActualIndex));
                                } else {
                                    screenState = 0x09;
                                }
                                break;
                        }
                    } else {

                        // Dish 0: only 下一个 (0) and 收藏 (1) are on screen; this step ends at dish 1,
                        // inside the free range, so it has no unlock check.
                        switch (dishActionFocus) {
                            case 0:
                                if ((submenuBarIndex == 7) && (submenuIndex < 4)) {
                                    submenuIndex++;
                                }
                                if (submenuActualIndex < 39) {
                                    if (submenuBarIndex == 7) {
                                        submenuBarIndex = 0;
                                    } else {
                                        submenuBarIndex++;
                                    }
                                    submenuActualIndex++;
                                }
                                detailScrollOffset = 0;
                                break;
                            case 1:
                                favoriteMode = false;
                                int favoriteIndex;
                                for (favoriteIndex = 0; favoriteIndex <= favoriteTitles.size() - 1; favoriteIndex++) {
                                    if (menuTitles.elementAt(submenuActualIndex).equals(favoriteTitles.elementAt(favoriteIndex))) {
                                        break;
                                    }
                                }
                                if (favoriteIndex == favoriteTitles.size()) {
                                    screenState = 0x07;
                                    favoriteTitles.addElement(menuTitles.elementAt(submenuActualIndex));
                                    favoriteValues.addElement(menuValues.elementAt(submenuActualIndex));
                                } else {
                                    screenState = 0x09;
                                }
                                break;
                        }
                    }
                }

                break;
            case -2: // down

                // Scroll only while at least 9 lines remain on screen. With the overlay open,
                // focus is kept to the buttons shown: 0 to 2 for dishes 1 to 38, 0 to 1 at either
                // end.
                if (!favoriteMode) {
                    if (detailScrollOffset < detailLines.size() - 9) {
                        detailScrollOffset++;
                    }
                } else {
                    if (submenuActualIndex > 0 && submenuActualIndex < 39) {
                        if (dishActionFocus >= 2) {
                            dishActionFocus = 2;
                        } else {
                            dishActionFocus++;
                        }
                    } else {
                        if (dishActionFocus >= 1) {
                            dishActionFocus = 1;
                        } else {
                            dishActionFocus++;
                        }

                    }
                }
                break;
            case -1: // up
                if (!favoriteMode) {
                    if (detailScrollOffset > 0) {
                        detailScrollOffset--;
                    }
                } else {
                    if (dishActionFocus <= 0) {
                        dishActionFocus = 0;
                    } else {
                        dishActionFocus--;
                    }
                }

                break;
            case KEY_POUND: // next

                // # steps to the next dish like 下一个, keeping the page and row in step with
                // submenuActualIndex.
                if ((submenuBarIndex == 7) && (submenuIndex < 4)) {
                    submenuIndex++;
                }
                if (submenuActualIndex < 39) {
                    // Same unlock check as the overlay's 下一个.
                    if (submenuActualIndex >= 5) {
                        if (registered == false) {
                            screenState = 0x0d;
                            return;
                        }
                    }
                    if (submenuBarIndex == 7) {
                        submenuBarIndex = 0;
                    } else {
                        submenuBarIndex++;
                    }
                    submenuActualIndex++;
                }
                break;
            case KEY_STAR: // previous
                // * steps back one dish like 上一个.
                if (submenuIndex > 0) {
                    if (submenuBarIndex == 0) {
                        submenuIndex--;
                    }
                    if (submenuBarIndex == 0) {
                        submenuBarIndex = 7;
                    } else {
                        submenuBarIndex--;
                    }
                } else if (submenuBarIndex > 0) {
                    submenuBarIndex--;
                }

                if (submenuActualIndex <= 0) {
                    submenuActualIndex = 0;
                } else {
                    submenuActualIndex--;
                }
                break;
        }
    }

    // Handles keys for the category detail list screen
    private void handleCategoryKey(int keyCode) {
        switch (keyCode) {
            case -7: // right soft key
                // Back closes the page overlay if it is open; otherwise every category position is
                // reset, so the next category opens on its first page and first dish.
                if (!pageButtonsShown) {
                    detailScrollOffset = 0;
                    submenuActualIndex = 0;
                    submenuIndex = 0;
                    submenuBarIndex = 0;

                    pageButtonsShown = false;
                    pageButtonFocus = 0;
                    screenState = 0x02;
                } else {
                    pageButtonsShown = false;
                    pageButtonFocus = 0;
                }
                break;
            case -6: // left soft key
                if (!pageButtonsShown) {
                    pageButtonsShown = true;
                    pageButtonFocus = 0;
                }
                break;
            case -5: // center/ok
                if (!pageButtonsShown) {
                    // Without registration only dishes 0 to 5 of the first category open; any
                    // other choice shows the unlock prompt instead.
                    if ((submenuActualIndex <= 5 && menuIndex <= 0) || registered) {
                        screenState = 0x04;
                        detailScrollOffset = 0;
                    } else {
                        screenState = 0x0d;
                    }
                } else {
                    // Pages 1 to 3 show both page buttons. Moving forward to page 4 leaves only
                    // 上一页, so focus is set back to 0 to point at it.
                    if ((submenuIndex < 4) && (submenuIndex > 0)) {
                        switch (pageButtonFocus) {
                            case 0:
                                if (submenuIndex > 0) {
                                    submenuIndex--;
                                    submenuBarIndex = 0;
                                    submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
                                }
                                break;
                            case 1:

                                if (submenuIndex < 4) {
                                    submenuIndex++;
                                    submenuBarIndex = 0;
                                    submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
                                }
                                if (submenuIndex == 4) {
                                    pageButtonFocus = 0;

                                }
                                break;
                        }
                    } else {
                        // On page 4 the single button goes back a page; on page 0 it goes forward.
                        if (submenuIndex > 0) {
                            submenuIndex--;
                            submenuBarIndex = 0;
                            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;

                        } else {
                            submenuIndex++;
                            submenuBarIndex = 0;
                            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
                        }
                    }
                }
                break;
            case -2: // down

                if (!pageButtonsShown) {
                    // Down keeps submenuActualIndex = submenuIndex * 8 + submenuBarIndex: from
                    // dish 7 (page 0, row 7) the page becomes 1 and the row wraps to 0 for dish 8.
                    // At dish 39 neither index moves and the row is held at 7.
                    if ((submenuBarIndex == 7) && (submenuIndex < 4)) {
                        submenuIndex++;
                    }
                    if (submenuActualIndex < 39) {
                        if (submenuBarIndex == 7) {
                            submenuBarIndex = 0;
                        } else {
                            submenuBarIndex++;
                        }
                        submenuActualIndex++;
                    } else {

                        submenuBarIndex = 7;
                    }
                } else {
                    if (submenuIndex > 0 && submenuIndex < 4) {
                        if (pageButtonFocus >= 1) {
                            pageButtonFocus = 1;
                        } else {
                            pageButtonFocus++;
                        }
                    } else {

                        pageButtonFocus = 0;
                    }
                }

                break;
            case -1: // up
                if (!pageButtonsShown) {
                    // Up mirrors down: row 0 on a later page wraps to row 7 of the previous page,
                    // while on page 0 both the row and the index stop at 0.
                    if (submenuIndex > 0) {
                        if (submenuBarIndex == 0) {
                            submenuIndex--;
                        }
                        if (submenuBarIndex == 0) {
                            submenuBarIndex = 7;
                        } else {
                            submenuBarIndex--;
                        }
                    } else {
                        if (submenuBarIndex == 0) {
                            submenuBarIndex = 0;
                        } else {
                            submenuBarIndex--;
                        }
                    }

                    if (submenuActualIndex <= 0) {
                        submenuActualIndex = 0;
                    } else {
                        submenuActualIndex--;
                    }

                } else {
                    if (pageButtonFocus <= 0) {
                        pageButtonFocus = 0;
                    } else {
                        pageButtonFocus--;
                    }

                }
                break;
            case KEY_POUND: // next page

                // # and * jump a page and highlight its first dish; they stop at page 4 and page
                // 0.
                if (submenuIndex < 4) {
                    submenuIndex++;
                    submenuBarIndex = 0;
                    submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;

                }
                break;
            case KEY_STAR: // previous page
                if (submenuIndex > 0) {
                    submenuIndex--;
                    submenuBarIndex = 0;
                    submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;

                }
                break;
        }
    }

    // Handles key input for main menu
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -6: // left soft key
            case -5: // center/ok
                // OK and the left soft key both choose the highlighted row: 7 calls Menu.quit, 6
                // opens help at its first line, 5 opens favorites, and 0 to 4 open a category.
                if (menuIndex == 0x07) {
                    Menu.quit();
                } else if (menuIndex == 0x06) {
                    screenState = 0x06;
                    helpPage = 0;

                } else if (menuIndex == 0x05) {
                    screenState = 0x05;
                } else {
                    // loadMenu runs on this thread during the key press, so menuTitles and
                    // menuValues hold the new category before the user can open any of its dishes.
                    screenState = 0x03;
                    loadMenu(menuIndex + 1);
                }
                break;

            case -2: // down
                // Up and down wrap between rows 0 and 7.
                if (menuIndex >= 7) {
                    menuIndex = 0;
                } else {
                    menuIndex++;
                }
                break;
            case -1: // up
                if (menuIndex <= 0) {
                    menuIndex = 7;
                } else {
                    menuIndex--;
                }
                break;
        }
    }

    // Responds to pointer (touchscreen) press input for all screens
    public final void pointerPressed(int touchX, int touchY) {
        // Touches go to the same handlers as keys: fixed rectangles are tested, and the matching
        // key code is passed. The rectangles follow the drawn positions on the 240 by 320 layout.
        switch (screenState) {
            case 0x01:
                break;
            case 0x02:
                handleMenuTouch(touchY);
                break;
            case 0x03:
                handleCategoryTouch(touchX, touchY);
                break;
            case 0x05:
                handleFavoritesTouch(touchX, touchY);
                break;
            case 0x04:
                handleDishDetailTouch(touchX, touchY);
                break;
            case 0x08:
                handleFavoriteDetailTouch(touchX, touchY);
                break;
            case 0x07:
                // 返回 at x 200, y 290 maps to the right soft key, and the label at x 10 maps to the
                // left soft key.
                if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
                    handleSavedKey(-7);
                }
                if (touchX > 10 && touchX <= font.stringWidth("下一页") + 10 && touchY > 290 && touchY <= 310) {
                    handleSavedKey(-6);
                }
                break;
            case 0x06:
                handleHelpTouch(touchX, touchY);
                break;
            case 0x09:
                // handleSavedKey(-7) also returns to the dish detail, the same result
                // handleDuplicateKey gives for back.
                if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
                    handleSavedKey(-7);
                }
                break;
            case 0x0b:
                if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
                    handleDeletedKey(-7);
                }
                break;
            case 0x0c:
                if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
                    handleEmptyKey(-7);
                }
                break;
            case 0x0d:
                if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
                    handleAskKey(-7);
                }
                if (touchX > 10 && touchX <= font.stringWidth("下一页") + 10 && touchY > 290 && touchY <= 310) {
                    handleAskKey(-6);
                }
                break;
        }
        repaint();
    }

    private void handleHelpTouch(int touchX, int touchY) {

        // The arrow boxes surround the arrows drawn at x 70 and 160, y 290, and each acts only
        // while its arrow is drawn.
        if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
            handleHelpKey(-7);
        } else if (touchX > 65 && touchX <= 90 && touchY > 286 && touchY <= 310) {

            if (helpPage > 0) {
                handleHelpKey(-1);
            }
        } else if (touchX > 155 && touchX <= 180 && touchY > 286 && touchY <= 310) {
            if (helpPage < 7) {
                handleHelpKey(-2);
            }
        }

    }

    // Responds to user touch/tap events on the favorite detail screen
    private void handleFavoriteDetailTouch(int touchX, int touchY) {
        if (editMode) {
            // The overlay buttons are drawn 25 pixels apart from y 231. A tap sets the button's
            // focus value and runs it as OK, and the value is read with the same
            // position-dependent layout.
            if (selectedIndex > 0 && selectedIndex < favoriteValues.size() - 1) {
                if (touchX > 6 && touchX <= 42 && touchY > 235 && touchY <= 256) {
                    favoriteActionFocus = 0;
                    handleFavoriteDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX < 42 && touchY > 260 && touchY <= 281) {
                    favoriteActionFocus = 1;
                    handleFavoriteDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    favoriteActionFocus = 2;
                    handleFavoriteDetailKey(-5);
                    return;
                }

            } else {
                if (touchX > 6 && touchX < 42 && touchY > 260 && touchY <= 281) {
                    favoriteActionFocus = 0;
                    handleFavoriteDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    favoriteActionFocus = 1;
                    handleFavoriteDetailKey(-5);
                    return;
                }
            }
        }
        // An overlay tap returned above, so these boxes see only other taps.
        if (touchX > 10 && touchX <= 30 && touchY > 286 && touchY <= 310) {
            handleFavoriteDetailKey(-6);
        } else if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
            handleFavoriteDetailKey(-7);
        } else if (touchX > 65 && touchX <= 90 && touchY > 286 && touchY <= 310) {

            if (favoriteScrollOffset > 0) {
                handleFavoriteDetailKey(-1);
            }
        } else if (touchX > 155 && touchX <= 180 && touchY > 286 && touchY <= 310) {
            if (favoriteScrollOffset < favoriteDetailLines.size() - 9) {
                handleFavoriteDetailKey(-2);
            }
        }

    }

    // Handles touch for favorites browse page
    private void handleFavoritesTouch(int touchX, int touchY) {
        // In page-select mode a tap on a page button runs it as OK. The row and label checks below
        // still run for the same tap.
        if (pageSelectMode) {
            if ((listPage > 0) && (listPage < (favoriteTitles.size() - 1) / 8)) {
                if (touchX > 6 && touchX <= 42 && touchY > 260 && touchY <= 281) {
                    pageNavFocus = 0;
                    handleFavoritesKey(-5);

                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    pageNavFocus = 1;
                    handleFavoritesKey(-5);

                }
            } else {
                if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 310) {
                    handleFavoritesKey(-5);

                }
            }
        }
        // Rows are 24 pixels from y 55, matching text drawn at 65 + 24i. A row counts only if a
        // favorite sits there, so on page 1 with 10 favorites only rows 0 and 1 respond. The tap
        // selects it and runs OK, which opens it unless page-select mode is on.
        if (touchY > 55 && touchY <= 79) {
            if (favoriteTitles.size() > listPage * 8) {
                listRow = 0;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 79 && touchY <= 103) {
            if (favoriteTitles.size() > (listPage * 8) + 1) {
                listRow = 1;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 103 && touchY <= 127) {
            if (favoriteTitles.size() > (listPage * 8) + 2) {
                listRow = 2;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 127 && touchY <= 151) {
            if (favoriteTitles.size() > (listPage * 8) + 3) {
                listRow = 3;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 151 && touchY <= 175) {
            if (favoriteTitles.size() > (listPage * 8) + 4) {
                listRow = 4;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 175 && touchY <= 199) {
            if (favoriteTitles.size() > (listPage * 8) + 5) {
                listRow = 5;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 199 && touchY <= 223) {
            if (favoriteTitles.size() > (listPage * 8) + 6) {
                listRow = 6;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchY > 223 && touchY <= 247) {
            if (favoriteTitles.size() > (listPage * 8) + 7) {
                listRow = 7;
                selectedIndex = (listPage * 8) + listRow;
                handleFavoritesKey(-5);
            }
        } else if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {

            handleFavoritesKey(-7);
        }
        // This second chain runs after the first, so the left label and the arrows are checked on
        // every tap. In page-select mode the left label also lies inside the single page button
        // box; the -6 it adds changes nothing while pageSelectMode is on.
        if (touchX > 10 && touchX <= 30 && touchY > 290 && touchY <= 310) {
            handleFavoritesKey(-6);
        } else if (touchX > 65 && touchX <= 90 && touchY > 286 && touchY <= 310) {

            if (selectedIndex > 0) {
                handleFavoritesKey(-1);
            }
        } else if (touchX > 155 && touchX <= 180 && touchY > 286 && touchY <= 310) {
            if (selectedIndex < favoriteValues.size() - 1) {
                handleFavoritesKey(-2);
            }
        }

    }

    // Handles touch for dish details in categories
    private void handleDishDetailTouch(int touchX, int touchY) {
        if (favoriteMode) {
            // Overlay buttons are checked first, with the same split on position as
            // drawDishDetail, and return once run.
            if (submenuActualIndex > 0 && submenuActualIndex < 39) {
                if (touchX > 6 && touchX <= 42 && touchY > 235 && touchY <= 256) {
                    dishActionFocus = 0;
                    handleDishDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX <= 42 && touchY > 260 && touchY <= 281) {
                    dishActionFocus = 1;
                    handleDishDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    dishActionFocus = 2;
                    handleDishDetailKey(-5);
                    return;
                }

            } else {
                if (touchX > 6 && touchX <= 42 && touchY > 260 && touchY <= 281) {
                    dishActionFocus = 0;
                    handleDishDetailKey(-5);
                    return;
                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    dishActionFocus = 1;
                    handleDishDetailKey(-5);
                    return;
                }
            }
        }
        // Soft key labels and arrows; each arrow box acts only while its arrow is drawn.
        if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
            handleDishDetailKey(-7);
        } else if (touchX > 10 && touchX <= 30 && touchY > 290 && touchY <= 310) {
            handleDishDetailKey(-6);

        } else if (touchX > 65 && touchX <= 90 && touchY > 286 && touchY <= 310) {
            if (detailScrollOffset > 0) {
                handleDishDetailKey(-1);
            }
        } else if (touchX > 155 && touchX <= 180 && touchY > 286 && touchY <= 310) {
            if (detailScrollOffset < detailLines.size() - 9) {
                handleDishDetailKey(-2);
            }
        }
        repaint();
    }

    // Handles touch on main categories page
    private void handleCategoryTouch(int touchX, int touchY) {
        if (pageButtonsShown) {
            if ((submenuIndex < 4) && (submenuIndex > 0)) {
                if (touchX > 6 && touchX <= 42 && touchY > 260 && touchY <= 281) {
                    pageButtonFocus = 0;
                    handleCategoryKey(-5);

                } else if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    pageButtonFocus = 1;
                    handleCategoryKey(-5);

                }
            } else {
                if (touchX > 6 && touchX <= 42 && touchY > 285 && touchY <= 306) {
                    handleCategoryKey(-5);

                }
            }
        }
        // List rows are 24 pixels from y 48, matching the bar at 48 + 24 * row. A tap sets the row
        // and index on the current page and runs OK; with no overlay open, this opens the detail
        // or the unlock prompt just as the key does.
        if (touchY > 48 && touchY <= 72) {
            submenuBarIndex = 0;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 72 && touchY <= 96) {
            submenuBarIndex = 1;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 96 && touchY <= 120) {
            submenuBarIndex = 2;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 120 && touchY < 144) {
            submenuBarIndex = 3;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 144 && touchY <= 168) {
            submenuBarIndex = 4;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 168 && touchY <= 192) {
            submenuBarIndex = 5;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 192 && touchY <= 216) {
            submenuBarIndex = 6;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchY > 216 && touchY <= 240) {
            submenuBarIndex = 7;
            submenuActualIndex = (submenuIndex * 8) + submenuBarIndex;
            handleCategoryKey(-5);

            return;
        } else if (touchX > 200 && touchX <= 220 && touchY > 290 && touchY <= 310) {
            handleCategoryKey(-7);

            return;

        } else if (touchX > 10 && touchX <= 30 && touchY > 290 && touchY <= 310) {
            handleCategoryKey(-6);

            return;

        } else if (touchX > 65 && touchX <= 90 && touchY > 286 && touchY <= 310) {

            if (submenuActualIndex > 0) {
                handleCategoryKey(-1);
            }
        } else if (touchX > 155 && touchX <= 180 && touchY > 286 && touchY <= 310) {
            if (submenuActualIndex < 39) {
                handleCategoryKey(-2);
            }
        }

    }

    // Handles main menu tap
    private void handleMenuTouch(int touchY) {
        // Rows are 30 pixels tall from y 34, matching drawMainMenu's bar. A tap selects the row
        // and runs OK, so row 7 (y 245 to 274) quits.
        if (touchY > 34 && touchY <= 64) {
            menuIndex = 0;

            handleMenuKey(-5);
            return;

        } else if (touchY > 64 && touchY <= 94) {
            menuIndex = 1;

            handleMenuKey(-5);
            return;
        } else if (touchY > 94 && touchY <= 124) {
            menuIndex = 2;

            handleMenuKey(-5);
            return;
        } else if (touchY > 124 && touchY < 154) {
            menuIndex = 3;

            handleMenuKey(-5);
            return;
        } else if (touchY > 154 && touchY <= 184) {
            menuIndex = 4;

            handleMenuKey(-5);
            return;
        } else if (touchY > 184 && touchY <= 214) {
            menuIndex = 5;

            handleMenuKey(-5);
            return;
        } else if (touchY > 214 && touchY <= 244) {
            menuIndex = 6;

            handleMenuKey(-5);
            return;
        } else if (touchY > 244 && touchY <= 274) {
            menuIndex = 7;

            handleMenuKey(-5);
            return;
        }

    }

    // Loads a saved collection/favorites from RMS
    private void loadRecord(int recordId) {
        // Reads one record laid out as a UTF string followed by a long, the format saveRecord
        // writes; an empty store leaves savedEntries and savedTime as they were.
        try {
            // Passing true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            if (recordStore.getNumRecords() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId)));
                savedEntries = input.readUTF();
                savedTime = input.readLong();
            }
        } catch (Exception e) {
        } finally {
            // Closing is tried in every case, and a failure to close is only printed.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null becomes an empty string, so loadFavorites always gets a string to split.
        if (savedEntries == null) {
            savedEntries = "";
        }
    }

    // Loads the user's saved favorites from RMS
    public final void loadFavorites() {
        // Favorites always come from record 1. saveRecord adds a single record to a newly created
        // store, and the first record in a new store gets id 1.
        loadRecord(1);
        if ((savedEntries == null) && (savedTime == 0)) {
            return;
        }

        // saveFavorites writes each favorite as title#text followed by \r and ends with the flag,
        // so every piece but the last is a favorite and the last is the flag: A#x\rB#y\rok gives
        // two favorites and sets registered.
        String lines[] = StringSplitter.split(savedEntries, "\r");
        // Entries are appended without clearing the vectors, so this expects to run once, while
        // the favorites are still empty.
        for (int i = 0; i < lines.length - 1; i++) {
            try {
                // A piece that does not split into a title and a text is printed and skipped.
                String entry[] = StringSplitter.split(lines[i], "#");
                favoriteTitles.addElement(entry[0].trim());
                favoriteValues.addElement(entry[1].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any last piece other than exactly ok, such as no, clears registered.
        if (lines[lines.length - 1].equals("ok")) {
            registered = true;
        } else {
            registered = false;
        }
        // trialStart comes from the record, or from SmsSendTask when the unlock is paid. Without
        // either it stays 0 and run treats the trial as over.
        trialStart = savedTime;
    }

    // Saves the current favorites collection to RMS
    private void saveRecord(String favoritesText) {
        // The record is serialised in memory first, as a UTF string followed by trialStart as a
        // long, the layout loadRecord reads back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            // writeUTF accepts at most 65535 encoded bytes. A longer string throws
            // UTFDataFormatException here, before the store is deleted, so the saved record stays.
            output.writeUTF(favoritesText);
            // trialStart is stored with the favorites, so each save carries the trial start
            // forward to the next loadFavorites.
            output.writeLong(trialStart);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The store is deleted and recreated so that the record added below is the first in it
            // and gets id 1, the id loadFavorites reads.
            if (recordStoreName != null) {
                RecordStore.deleteRecordStore(recordStoreName);
            }
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byte[] record = bytes.toByteArray();
            recordStore.addRecord(record, 0, record.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The store is closed whether or not adding the record worked.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void saveFavorites() {
        // A new buffer is built on each call; with no favorites the text is just the flag.
        saveBuffer = new StringBuffer();
        if (favoriteTitles.size() > 0) {
            for (int i = 0; i < favoriteTitles.size(); i++) {
                String title = (String) favoriteTitles.elementAt(i);
                String value = (String) favoriteValues.elementAt(i);
                saveBuffer.append(title);
                saveBuffer.append("#");
                saveBuffer.append(value);
                saveBuffer.append("\r");
            }
        }
        // The flag goes last, after the final \r, where loadFavorites looks for it.
        String registeredFlag = "no";
        if (registered) {
            registeredFlag = "ok";
        }
        saveBuffer.append(registeredFlag);
        saveRecord(saveBuffer.toString());
    }
}
