/**
 * Holds the game's player-facing Chinese text and its shop tables as static arrays, with no logic
 * of its own. Longer text is already split into short fragments, so each string is one
 * display-sized piece rather than a full sentence. The shop tables are parallel arrays: the name,
 * price and level arrays for the same goods share an index, so an entry added to one must be added
 * at the same position in the others.
 */
public final class GameText {
    /**
     * Indexed as [group][speech][fragment]. Some groups hold three alternative speeches and most
     * hold one. A speech usually opens with a speaker label ending in "：". Multi-speaker exchanges
     * repeat the label mid-array, for example "杨小颖：" and "金捕头：" alternating inside one speech.
     * Some entries break the pattern: one group is only {" "}, one speech ends with an empty
     * string, and "小六子" has its "：" on the following fragment.
     */
    public static final String[][][] dialogueLines = {
            {
                {"路人甲：", "哎，小哥，你的", "遭遇很是悲惨，", "但现在魔人当", "道，你一个人如", "何能对付他们?", "不如投靠正派名", "门，保得一个安", "身。"},
                {"路人甲：", "我饲养的五头牛", "都被那些妖兽偷", "吃了。"},
                {"路人甲：", "听说东云山那些", "道长道行很高", "哦，大佛寺的师", "傅们水平也不", "弱。"}
            },
            {
                {"知客僧：", "方丈在院内。", " "},
                {"知客僧：", "阿弥陀佛", "。。。 。。。"},
                {"掌门方丈：", "小施主，你好。", " "}
            },
            {
                {"普通弟子：", "孙进道长是掌门", "的师弟。"},
                {"普通弟子：", "东云山不是人人", "都可以随便进来", "的。"},
                {"普通弟子：", "听说，孙道长道", "法也不怎么样。"}
            },
            {
                {"田大平：", "你的事情大家都", "听说了，先专心", "修道吧，到了十", "等的道行修为，", "你才有可能进入", "魔教的。"}
            },
            {
                {"刘垦垦：", "五师弟，我东云", "门派渊源来由不", "是一两句能讲清", "楚的。"}
            },
            {
                {"金毕：", "师傅应该快来了", "吧，师傅平日里", "很准时的。"}
            },
            {
                {"吴玲骐：", "小师弟，休息还", "好吧？来到东云", "山你可以安心修", "养段时日了，平", "日里尽量不要乱", "跑，山下的县城", "里面现在也有魔", "怪了，估计是城", "东边的火龙谷跑", "出来的。"}
            },
            {
                {"田大平：", "老五啊，林中的", "虫物凶猛得紧，", "有时候不留神也", "会被伤着，你多", "加小心。"}
            },
            {
                {"刘垦垦：", "净风林就在西北", "面，很短的距离，", "你自己找着去把。", "我要帮小师妹练", "剑，实在忙。", "砍多少木材不重", "要，你自己量力", "而行吧。"}
            },
            {
                {"金毕：", "山下的县城里面", "黔味食肆的口味", "特别好，抽空你", "我瞒着师傅下山", "享用一番。"}
            },
            {
                {"吴玲骐：", "老五，我的“乞", "灵剑法”现在正", "欲突破凡境进入", "灵境，需要有人", "帮助我修炼。"}
            },
            {
                {"守门的师兄：", "这位道友，抱歉，", "师傅有令,入门", "时日较短者不可", "以自行离山游玩 。"}
            },
            {
                {"刘垦垦：", "哎，师傅昨日交", "与我一册本门《", "啸山心法》，却", "不知被我放到了", "何处，找不到我", "是不能下山的，", "你最好帮我找找。"},
                {"刘垦垦：", "《啸山心法》对", "等级较低的修道", "之人帮助甚大。"},
                {"刘垦垦：", "莫非白天遗失在", "了树林之中？最", "好不要被怪物叼", "走了…"}
            },
            {
                {"刘垦垦：", "哎呀，多谢了，", "看来还是老五细", "心。", "杨小颖：", "现在我们能出发", "了吧。", "刘垦垦：", "那是，抓紧了，", "切莫耽误了办正", "事。"}
            },
            {
                {" "}
            },
            {
                {"金捕头：", "最近，县城里面", "总是有些奇怪的", "事情。"}
            },
            {
                {"大婶：", "这年头，什么生", "意都不好做，到", "是东北边上胡家", "铁铺生意挺红火，", "你说奇怪不奇怪。"}
            },
            {
                {"小女孩：", "叔叔，你帮我捉", "只蟋蟀来好不？", "隔壁小六子总是", "瞧不起我。"}
            },
            {
                {"小六子", "（富家小少爷）：", "我读完了我爹收", "藏的所有书卷，", "天下间的事情看", "来我都知道得差", "不多了，现在只", "好吃喝玩乐了。"}
            },
            {
                {"老头子：", "城外的火龙谷是", "万万去不得的。"}
            },
            {
                {"农夫：", "听说城东南有位", "能变钱的仙人，", "看看热闹去吧。"}
            },
            {
                {"守卫：", "现在严禁出城。", ""}
            },
            {
                {"杨小颖：", "还是赶紧回城去", "找“金捕头”吧。"}
            },
            {
                {"杨小颖：", "敢问尊下可是县", "城金捕快，令媛", "是金链云金姑娘？", "金捕头：", "这位小兄弟，你", "识得链云？", "杨小颖：", "正是，日前我与", "令媛追踪一只狐", "妖至火龙谷，不", "料金姑娘竟被吸", "入谷内一个洞窟", "之中。今日特来", "找捕头商议如何", "将金姑娘救出来。", "金捕头：", "啊，我现在有伤", "在身，不能行动，", "你要帮我找齐", "“千年苜蓿”、", "“精治朱砂”、", "“道兔草”这三", "味药材，待我", "伤愈，方能和你", "入到火龙谷。", "“千年苜蓿”估", "计你们东云山上", "会有生长。", "“道兔草”可去", "“大佛寺”寻找。", " "}
            },
            {
                {"杨小颖：", "时间紧迫，救链", "云姑娘要紧！"}
            },
            {
                {"金捕头：", "孙进道长道力深", "厚，且精通天下", "医术，他定会有", "办法。"}
            },
            {
                {"师傅：", "找到新鲜的“青", "蛇胆”和“沙魄”", "了吗？"}
            },
            {
                {"吴玲骐：", "小师弟，好象好", "久不见你了哟。"}
            },
            {
                {"金毕：", "掌门外出到修经", "山找那些西域和", "尚研究学问了。"}
            },
            {
                {"杨小颖：", "师傅马上就要来", "了，不知道师兄、", "师姐们都在哪里？"}
            },
            {
                {"杨小颖：", "该去练功了，可", "不能偷懒！"}
            },
            {
                {"杨小颖：", "去县城的路好像", "在东北方吧。"}
            },
            {
                {"师傅：", "速去救人！", " "}
            },
            {
                {"金捕头：", "代我谢谢你的师", "傅。"}
            },
            {
                {"杨小颖：", "不能再让魔教的", "妖人为害百姓了。"}
            },
            {
                {"农夫：", "想不到那算命先", "生竟然是个妖怪，", "真是太可怕了。"}
            },
            {
                {"杨小颖：", "先去向二师兄“", "刘垦垦”请教一", "下吧"}
            },
            {
                {"杨小颖：", "难得来次县城", "可要好好逛逛。"}
            }
    };

    /**
     * Mixes stat labels with quest prompts and quest item names. Two-character labels such as "金
     * 钱：" carry an inner space so they match the width of three-character labels like "经验值：".
     */
    public static final String[] uiLabels = {"获得：", "学会:", "木材", "金 钱：", "经验值：", "升级了！", "等 级：",
            "生命值：", "法力值：", "攻击力：", "防御力：", "说明：", "交给二师兄。", "《啸山心法》", "防 具：", "武 器：",
            "千年苜蓿", "道兔草", "交给金捕头。", "遁地符", "回金捕头家。", "青蛇胆", "沙魄", "交给师傅",
            "大转回魂灵", "！顿悟！", "增加", "当前任务：", "任务物品："};
    /**
     * Read together with consumablePrices by the same index, so both arrays must keep the same
     * length and order.
     */
    public static final String[] consumableNames = {"稻香果", "提蛇果", "中回复", "精治朱砂", "大转灵丹", "全法力",
            "骨灰散"};
    /**
     * Index i is the price of consumableNames[i]. For example, index 3 gives "精治朱砂" at 100. Values
     * are shorts, so they cannot exceed 32767.
     */
    public static final short[] consumablePrices = {20, 20, 100, 100, 200, 200, 500};
    /**
     * Parallel to swordPrices and swordLevels, ordered from cheapest to most expensive.
     */
    public static final String[] swordNames = {"桃木剑", "青铜剑", "精钢剑", "软纹剑", "茭封剑", "羌赤剑",
            "骨灰剑"};
    /**
     * Index i is the price of swordNames[i], rising from 100 for "桃木剑" to 2000 for "骨灰剑".
     */
    public static final short[] swordPrices = {100, 200, 400, 600, 800, 1000, 2000};
    /**
     * Holds one ascending level value per sword at the same index. For example, "精钢剑" at index 2
     * pairs with 10.
     */
    public static final short[] swordLevels = {2, 5, 10, 20, 30, 50, 80};
    /**
     * Parallel to armorPrices and armorLevels in the same order.
     */
    public static final String[] armorNames = {"粗布甲", "鹿皮甲", "铁线甲", "金丝甲", "龙云甲", "空绫甲", "骨灰甲"};
    /**
     * Index i is the price of armorNames[i]. The values match swordPrices entry for entry.
     */
    public static final short[] armorPrices = {100, 200, 400, 600, 800, 1000, 2000};
    /**
     * Holds one ascending level value per armor piece. For example, "金丝甲" at index 3 pairs with
     * 10.
     */
    public static final short[] armorLevels = {2, 4, 8, 10, 20, 30, 50};
    /**
     * Has two rows, and the second row is empty, so any element index on skillNames[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[][] skillNames = {{"寒冰掌", "斩妖剑气", "寒冰斩", "盛剑气", "冷炼霆雨"}, new String[0]};
    /**
     * Each row describes one quest, split into fragments. The items these rows name also appear as
     * labels in uiLabels, such as "《啸山心法》" and "大转回魂灵".
     */
    public static final String[][] questTexts = {{"去净风林砍柴，", "将柴交给二师兄。", "并且将等级练至", "五级。"},
            {"去净风林寻找", "《啸山心法》，找到", "后交给二师兄。"},
            {"寻找千年苜蓿、", "道兔草、精治朱砂，", "找到后，交给通颐", "县郡的金捕头。"},
            {"寻找青蛇胆、沙魄，", "找到后，交给师傅。"},
            {"将“大转回魂灵”", "交给通颐县郡的", "金捕头。"}};
    /**
     * Story prologue fragments come first, followed by two blank spacers and then the help
     * section. The help text says "*" shows attributes and the current quest, "#" shows items, the
     * arrow keys or digits 2/4/6/8 move, and the centre key or 5 talks.
     */
    public static final String[] helpTexts = {"修道与屠魔,光", "阴和幻灭,仇恨", "与情谊,当嗜血", "的萌动又开始", "滋长的时候,平", "衡已然崩塌,而", "我们的故事也", "就开始了......", " ", " ", "帮助：", "按“*”查看属", "性和当前任务；", "按“#”查看药", "品、武器、防", "具和任务物品。 ", "控制：", "方向键上或数", "字2：向上走", "方向键左或数", "字4：向左走", "方向键右或数", "字6：向右走", "方向键下或数", "字8：向下走", "方向键中或数", "字5：与NPC对话。"};
    /**
     * Holds studio, contact and staff lines, ending with two empty strings.
     */
    public static final String[] creditTexts = {"示例互动娱乐", "开发工作室", "www.studio.example", "电话:", "000-00000000", "主策划：Alex",
            "主程序：Sam", "主美工：", "Kim Lee", "", ""};
}
