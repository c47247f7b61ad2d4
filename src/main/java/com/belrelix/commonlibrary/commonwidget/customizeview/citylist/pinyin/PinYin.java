/*
 * Builds a map from character to syllable once, at class load, from a compact table, then converts
 * text one character at a time through that map. Only characters in the table are converted. There
 * is no word context, so a character always gets the single reading its entry gives. Each table
 * entry is an ASCII syllable followed directly by the characters read that way.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.pinyin;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of the city names in CityData: a table, by syllable, of the characters those names use.
 */
public class PinYin {
    /**
     * Each entry starts with its lower-case ASCII syllable and continues with non-ASCII characters
     * only. The split point is the first character at or above 128.
     */
    private static final String[] TABLE = {
            "a阿", "an安鞍", "ao澳", "ba坝巴", "bai白百", "ban版", "bao保包宝", "bei北贝", "ben本", "beng蚌", "bi壁毕", "bian边",
            "bie别", "bin宾滨", "bo亳博波", "bu埠布", "cang沧", "cha察", "chang常昌长", "chao巢朝潮", "chen郴", "cheng城成承澄",
            "chi池赤", "chong充崇重", "chu楚滁", "chuan川", "chun春", "da大达", "dai傣", "dan丹儋郸", "dao岛", "de德的", "di地底迪",
            "dian店", "ding定顶", "dong东侗", "du都", "duo多", "e鄂", "en恩", "er尔", "fan樊番", "fang坊方防", "fei肥", "fen汾",
            "feng封峰", "fo佛", "fu抚浮福阜", "gan感甘赣", "gang冈岗港", "gao高", "gong贡", "gu古固", "guan关莞", "guang广",
            "gui桂贵", "guo果郭", "ha哈", "hai海", "han汉邯", "hang杭", "hao浩", "he合和河菏贺鹤", "hei黑", "heng衡", "hong宏红",
            "hu呼湖葫", "hua化华花", "huai怀淮", "huang皇黄", "hui回惠", "ji及吉基济鸡", "jia佳嘉家架", "jiang江", "jiao焦礁",
            "jie揭界节", "jin晋津金锦", "jing京景荆靖", "jiu九酒", "ka喀", "kai开", "kang康", "ke克柯", "kou口", "kun昆", "la拉",
            "lai来莱", "lan兰", "lang廊", "le乐勒", "leng楞", "li丽傈栗犁理里黎", "lian莲连", "liang凉梁", "liao聊辽", "lin临林",
            "ling岭陵", "liu六柳", "long陇隆龙", "lou娄", "lu泸芦鲁", "lun伦", "luo洛漯", "lv吕", "ma玛马", "mai迈", "mao茂茅",
            "mei梅眉", "men门", "meng盟蒙", "mi密", "mian绵", "miao苗", "ming名明", "mu木牡", "na纳那", "nan南", "nao淖",
            "nei内", "ni尼", "ning宁", "nong农", "nu怒", "pan攀盘", "peng澎", "ping屏平萍", "po颇", "pu濮莆", "qi七其齐",
            "qian潜迁黔", "qiang羌", "qin秦钦", "qing庆清青", "qiong琼", "qiu丘", "qu区曲渠衢", "quan泉", "qun群", "rao饶",
            "ren仁", "ri日", "sa萨", "san三", "se色", "sha沙", "shan善山汕", "shang上商", "shao绍邵韶", "shen沈深神",
            "shi什十市施石", "shu树舒", "shuang双", "shui水", "shun顺", "shuo朔", "si四思斯", "song松", "su僳宿苏", "sui绥遂随",
            "ta他塔", "tai台太泰", "tan潭", "tang唐", "tao桃", "te特", "tian天田", "tie铁", "ting亭", "tong同通铜", "tou头投",
            "tu吐图土", "tun屯", "wai外", "wan万", "wei卫威尾渭潍", "wen文温", "wu乌五吴无梧武芜", "xi溪西锡", "xia厦夏峡", "xian县咸鲜",
            "xiang乡湘襄香", "xiao孝", "xin信忻新", "xing兴行邢", "xiong雄", "xu徐许", "xuan宣", "ya亚雅鸭", "yan堰岩延彦烟盐",
            "yang扬阳", "ye掖", "yi义伊依宜彝沂益", "yin银音", "ying营鹰", "yong永", "yu余域峪榆玉", "yuan元原园源远", "yue岳", "yun云运",
            "zang藏", "zao枣", "ze则泽", "zhan湛", "zhang张彰漳", "zhao昭照肇", "zhen圳镇", "zheng政郑", "zhi指枝治芝", "zhong中忠",
            "zhou周州洲舟", "zhu株珠竹驻", "zhuang壮庄", "zi子孜淄自资", "zu族", "zui嘴", "zun遵", "zuo作左"
    };
    /**
     * Filled by the static block and only read after that.
     */
    private static final Map<Character, String> SYLLABLE = new HashMap<Character, String>();

    static {
        for (String entry : TABLE) {
            int i = 0;
            // Skips past the ASCII prefix: for "bei北贝", i stops at 3.
            while (entry.charAt(i) < 128) {
                i++;
            }
            // Each character of the tail maps to the prefix, so "bei北贝" puts 北 and 贝 under "bei".
            // A character listed under two syllables keeps the later one.
            for (char c : entry.substring(i).toCharArray()) {
                SYLLABLE.put(c, entry.substring(0, i));
            }
        }
    }

    /**
     * The lower-case pinyin of each character of the table, joined ("北京市" gives "beijingshi");
     * any other character, such as '#', is kept as it is.
     */
    public static String getPinYin(String text) {
        // Syllables are joined with no separator between them.
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String syllable = SYLLABLE.get(c);
            // Unmapped characters, including ASCII letters and digits, pass through unchanged, so
            // mixed text keeps its Latin parts.
            sb.append(syllable != null ? syllable : String.valueOf(c));
        }
        return sb.toString();
    }
}
