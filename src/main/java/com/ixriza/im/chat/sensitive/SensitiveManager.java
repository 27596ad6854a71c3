/*
 * Finds and masks sensitive words in text using a character trie (DFA) held in one shared
 * instance. init reads one word per line from a UTF-8 file, and addSensitiveWordMap builds the
 * trie in sensitiveWordMap. Every query walks the trie through checkSensitiveWord, which measures
 * the match that starts at one index. getSensitiveWord collects the matches, and the replace
 * methods then mask each collected word everywhere in the text. init must run first; until then
 * queries find nothing and the replace methods return the input.
 */
package com.ixriza.im.chat.sensitive;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

//敏感词过滤类
//使用 DFA 算法
public class SensitiveManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static SensitiveManager instance;
    /**
     * Root of the trie. Its keys are lowercase Characters that map to child node maps. Each child
     * node is a HashMap holding its own Character children plus an "isEnd" entry: "1" when a word
     * ends there, otherwise "0". It stays null until init loads a file, and addSensitiveWordMap
     * replaces it wholesale.
     */
    public ConcurrentHashMap sensitiveWordMap;
    /**
     * matchType values for checkSensitiveWord: 1 stops at the first word end reached, and 2 keeps
     * walking to find the longest.
     */
    public static final int MinMatchTYpe = 1; // 最短匹配原则
    public static final int MaxMatchType = 2; // 最大匹配原则
    /**
     * Default mask used by the replace methods that take no character.
     */
    public static final char maskChar = '*';

    // 单例模式
    public static SensitiveManager getInstance() {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // second test inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (SensitiveManager.class) {
                if (instance == null) {
                    instance = new SensitiveManager();
                }
            }
        }
        return instance;
    }

    public void init(String sensFilePath) {
        // A null or empty path leaves the trie as it is.
        if (TextUtils.isEmpty(sensFilePath)) {
            return;
        }
        // Loading happens once. A trie holding any word makes later calls return, even with a
        // different path. An empty trie leaves room for a retry.
        if (sensitiveWordMap != null && !sensitiveWordMap.isEmpty())
            return;
        Set<String> keyWordSet = new HashSet<>();//用于存储从文本文档读出的敏感字文本集
        //读取sensitivewords文档-这些字符串会生成我们的sensitiveWorldList
        InputStreamReader read = null;
        String UTF8 = "UTF-8";
        try {
            FileInputStream fileInputStream = new FileInputStream(sensFilePath);
            read = new InputStreamReader(fileInputStream, UTF8);
            BufferedReader bufferedReader = new BufferedReader(read);
            String txt = null;
            // Each line, untrimmed, becomes one word. The set drops repeated lines, and an empty
            // line adds no node.
            while ((txt = bufferedReader.readLine()) != null) {
                keyWordSet.add(txt);
            }
        } catch (Throwable throwable) {
            // Open and read failures are only printed. Lines read before the failure are still
            // built into the trie below.
            throwable.printStackTrace();
        } finally {
            try {
                if (read != null)
                    read.close();
            } catch (IOException i) {
                i.printStackTrace();
            }
        }

        //初始化sensitiveWorldMap
        addSensitiveWordMap(keyWordSet);
    }

    // 读取敏感词库，将敏感词放入HashSet中，构建一个DFA算法模型
    private void addSensitiveWordMap(Set<String> keyWordSet) {
        // A new root replaces any previous trie, so words are never merged across calls.
        sensitiveWordMap = new ConcurrentHashMap<>(keyWordSet.size()); // 初始化敏感词容器，减少扩容操作
        String key = null;
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        Iterator<String> iterator = keyWordSet.iterator();
        while (iterator.hasNext()) {
            // Words are lowercased so that lookups, which lowercase the text, match regardless of
            // case.
            key = iterator.next().toLowerCase();
            nowMap = sensitiveWordMap;
            for (int i = 0; i < key.length(); i++) {
                char keyChar = key.charAt(i);
                // Shared prefixes reuse nodes. For the words "ab" and "abc", the trie becomes a ->
                // b(isEnd 1) -> c(isEnd 1).
                Object wordMap = nowMap.get(keyChar);
                if (wordMap != null) {
                    nowMap = (Map) wordMap;
                } else {
                    newWorMap = new HashMap<>();
                    // New nodes start as non-ending. Only the last character of a word sets "1",
                    // and a "1" set by a shorter word is never reset.
                    newWorMap.put("isEnd", "0");
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }
                if (i == key.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }
    }


    /**
     * 从指定位置开始检查敏感词
     *
     * @param txt        文字
     * @param beginIndex 开始位置
     * @param matchType  匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 匹配到的敏感词长度，未匹配返回0
     */
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
        // Walks the trie from beginIndex one character at a time. It returns the length of the
        // match ending at the last "isEnd" node reached, or 0. For example, with the words "ab"
        // and "abc" and the text "xabcd" at index 1, type 2 records 2 at 'b', then 3 at 'c', stops
        // at 'd' and returns 3; type 1 returns 2.
        boolean flag = false;//敏感词结束标识位
        int matchFlag = 0;//匹配标识数默认为0
        int wordLength = 0;
        char word;
        Map nowMap = sensitiveWordMap;
        // The whole text is lowercased on every call so it matches the lowercase trie keys.
        String lowerCase = txt.toLowerCase();
        for (int i = beginIndex; i < lowerCase.length(); i++) {
            word = lowerCase.charAt(i);
            // A missing child ends the walk; any word end already recorded is still returned.
            nowMap = (Map) nowMap.get(word);     //获取指定key
            if (nowMap != null) {     //存在，则判断是否为最后一个
                matchFlag++;     //找到相应key，匹配标识+1
                if ("1".equals(nowMap.get("isEnd"))) {       //如果为最后一个匹配规则,结束循环，返回匹配标识数
                    flag = true;       //结束标志位为true
                    wordLength = matchFlag;
                    if (MinMatchTYpe == matchType) {        //最小规则，直接返回,最大规则还需继续查找
                        break;
                    }
                }
            } else {   //不存在，直接返回
                break;
            }
        }
        if (!flag) {  //没有找到敏感词，返回0
            matchFlag = 0;
        }
        return wordLength;
    }

    /**
     * 判断文字是否包含敏感字
     *
     * @param txt       文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 若包含返回true，否则返回false
     */
    public boolean contains(String txt, int matchType) {
        if (sensitiveWordMap == null || sensitiveWordMap.isEmpty())
            return false;
        boolean flag = false;
        // Every start index is tried, and one match anywhere makes the result true.
        for (int i = 0; i < txt.length(); i++) {
            int matchFlag = this.checkSensitiveWord(txt, i, matchType); //判断是否包含敏感字符
            if (matchFlag > 0) {    //大于0存在，返回true
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断文字是否包含敏感字
     *
     * @param txt 文字
     * @return 若包含返回true，否则返回false
     * MaxMatchType 最大匹配规则
     */
    public boolean contains(String txt) {
        return contains(txt, MaxMatchType);
    }

    /**
     * 获取文字中的敏感词
     *
     * @param txt       文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     */
    public Set<String> getSensitiveWord(String txt, int matchType) {
        Set<String> sensitiveWordList = new HashSet<>();
        if (sensitiveWordMap == null)//未初始化
            return sensitiveWordList;
        // Matches don't overlap, because after a match the scan resumes right after it. In "abab"
        // with the word "ab", starts 0 and 2 both match, and the set keeps a single "ab".
        for (int i = 0; i < txt.length(); i++) {
            int length = checkSensitiveWord(txt, i, matchType);    //判断是否包含敏感字符
            if (length > 0) {    //存在,加入list中
                // The match is cut from the original txt, so returned words keep the input's case,
                // e.g. "AB" for the word "ab".
                sensitiveWordList.add(txt.substring(i, i + length));
                i = i + length - 1;    //减1的原因，是因为for会自增
            }
        }
        return sensitiveWordList;
    }

    /**
     * 获取文字中的敏感词
     *
     * @param txt 文字
     * MaxMatchType 最大匹配规则
     */
    public Set<String> getSensitiveWord(String txt) {
        if (sensitiveWordMap == null)//未初始化
            return new HashSet<>();
        return getSensitiveWord(txt, MaxMatchType);
    }

    /**
     * 替换敏感字字符
     *
     * @param chars     替换的字符
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     */
    private String replaceSensitiveWord(String txt, char chars, int matchType) {
        if (sensitiveWordMap == null)//未初始化
            return txt;
        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType); //获取所有的敏感词
        for (String word : set) {
            // The mask keeps the word's length, so "abc" becomes "***".
            String replaceString = getReplaceChars(chars, word.length());
            // Pattern.quote makes the word literal. CASE_INSENSITIVE then masks every occurrence
            // of it in any case, not only the positions getSensitiveWord reported.
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            resultTxt = pattern.matcher(resultTxt).replaceAll(replaceString);
        }
        return resultTxt;
    }

    /**
     * 替换敏感字字符
     *
     * @param txt   文字
     * @param chars 替换的字符
     * MaxMatchType 最大匹配规则
     */
    public String replaceSensitiveWord(String txt, char chars) {
        return replaceSensitiveWord(txt, chars, MaxMatchType);
    }

    /**
     * 替换敏感字字符
     *
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     */
    private String replaceSensitiveWord(String txt, int matchType) {
        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType); //获取所有的敏感词
        for (String word : set) {
            // Same masking as the variant with a character parameter, but always with maskChar.
            String replaceString = getReplaceChars(maskChar, word.length());
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            resultTxt = pattern.matcher(resultTxt).replaceAll(replaceString);
        }
        return resultTxt;
    }

    /**
     * 替换敏感字字符
     */

    public String replaceSensitiveWord(String txt) {
        try {
            // Any exception during lookup or masking yields an empty string, not the input text.
            return replaceSensitiveWord(txt, MaxMatchType);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取替换字符串
     */
    private String getReplaceChars(char replaceChar, int length) {
        // Starts with one character and appends length-1 more, so lengths 0 and 1 both give a
        // single character.
        StringBuilder resultReplace = new StringBuilder(String.valueOf(replaceChar));
        for (int i = 1; i < length; i++) {
            resultReplace.append(replaceChar);
        }
        return resultReplace.toString();
    }


    /**
     * Masks the text the same way as replaceSensitiveWord(String) and also reports what was found.
     * Element 0 is the masked text. Element 1 is the found words joined with commas in set
     * iteration order, or "" when none were found.
     */
    public List<Object> replaceSensitiveWords(String txt) {
        String resultTxt = txt;
        List<Object> resultList = new ArrayList<>();
        Set<String> set = getSensitiveWord(txt, MaxMatchType); //获取所有的敏感词
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        StringBuffer stringBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            word = iterator.next();
            stringBuffer.append(word).append(",");
            replaceString = getReplaceChars(maskChar, word.length());
            Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
            resultTxt = pattern.matcher(resultTxt).replaceAll(replaceString);
        }
        if (stringBuffer.length() > 0) {
            // Drops the trailing comma left by the loop.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        resultList.add(resultTxt);
        resultList.add(stringBuffer.toString());
        return resultList;
    }
}
