/*
 * Static checks on user input: phone and ID-card formats, password length, several weak-password
 * tests, and a ##…## masked-text pattern. isStrongPassword combines the length rule, a built-in
 * weak list, a repeated-character regex and alphabet or digit runs. checkPassword walks a chain of
 * pattern tests in which the first hit rejects the password, ending with isRepeatedPattern and the
 * worst-password list that loadWorstPasswords reads from assets and caches statically.
 */
package com.fensano;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {
	private static final String TAG = "MTValidateUtils";
	/**
	 * Null until loadWorstPasswords first runs; an empty list makes the next call read the asset
	 * again.
	 */
	public static List<String> worstPasswords; //最差的密码列表，从 assets 文件中加载
	// 连续的字符重复
	private static final String REPEAT_REGEX = "(\\w)(\\1){1,16}";
	private static final String ASCENDING_DIGITS = "0123456789";
	private static final String DESCENDING_DIGITS = "9876543210";
	private static final String ASCENDING_LOWER = "abcdefghijklmnopqrstuvwxyz";
	private static final String ASCENDING_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String DESCENDING_LOWER = "zyxwvutsrqponmlkjihgfedcba";
	private static final String DESCENDING_UPPER = "ZYXWVUTSRQPONMLKJIHGFEDCBA";
	// 以 ## 开头并以 ## 结尾的文本
	private static final String MASKED_REGEX = "(##)(\\w)+(##)";
	// 弱密码
	private static final String[] WEAK_PASSWORDS = { //
			"112233", "123123", "123321", "654321", "abcabc", "abc123", "a1b2c3", "aaa111", "123qwe", //
			"qwerty", "qweasd",  "admin", "password", "p@ssword", "passwd", "iloveyou", "5201314",  "asdfghjkl"
	};
	private static final List<String> WEAK_PASSWORD_LIST = Arrays.asList(WEAK_PASSWORDS);



	public static boolean isMobileNumber(String cellphone) {
		// Only the length is checked, so any 11-character string passes, digits or not.
		if (TextUtils.isEmpty(cellphone) || cellphone.length() != 11) {
			return false;
		}

		return true;
	}
	
	public static boolean isValidPasswordLength(String password) {
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
			return false;
		}

		return true;
	}
	
	/**
	 * 检查密码的强度.
	 * @param password 密码的明码
	 * @return true表示密码强度可用
	 */
	public static boolean isStrongPassword(String password) {
		if (!isValidPasswordLength(password)) {
			return false;
		}
		Pattern pattern = Pattern.compile(REPEAT_REGEX);
		Matcher matcher = pattern.matcher(password);
		// matches() needs the whole password to fit REPEAT_REGEX, so only a single word character
		// repeated throughout, such as "aaaaaa", is caught; the contains checks reject any run cut
		// from the alphabet or digit strings, such as "345678" or "fedcba".
		if (WEAK_PASSWORD_LIST.contains(password) || //
				matcher.matches() || //
				ASCENDING_DIGITS.contains(password) || //
				DESCENDING_DIGITS.contains(password) || //
				ASCENDING_LOWER.contains(password) || //
				ASCENDING_UPPER.contains(password) || //
				DESCENDING_LOWER.contains(password) || //
				DESCENDING_UPPER.contains(password)) {

			return false;
		}
		return true;
	}
	

	public static boolean isMaskedText(String text) {
		Pattern pattern = Pattern.compile(MASKED_REGEX);
		// Whole-text match: "##abc##" counts as masked, but "x##abc##" does not.
		return pattern.matcher(text).matches();
	}

	/**
	 * 检查密码是否属于常见的弱密码类型.
	 * @param password 密码的明码
	 * @return true表示密码不属于任何弱密码类型
	 */
	public static Boolean checkPassword(String password){
		Boolean flag = false;

		// Tests run in order and the first hit leaves flag false; only a password passing all of
		// them reaches the final else. For example, "ab123456" gets past the letter-only and
		// digit-only tests and is caught by the initials-plus-digits rule.
		if(password.matches("[a-zA-Z]{1,12}")) {
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "全字母（1~12位）");
		} else if (password.matches("[0-9]{1,12}")){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "全数字（1~12位）");
		} else if (isIdCard(password)) {
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "身份证");
		} else if(isPhoneNumber(password)){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "电话号");
		} else if (password.matches("^[a-zA-Z]{2,3}[0-9]{6,8}$")){//姓名缩写（2-3位字母，首字母大小写）+ 数字（6-8位）
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "姓名缩写（2-3位字母，首字母大小写）+ 数字（6-8位）");
		} else if (password.matches("[a-zA-Z0-9-_]{0,8}$")){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), " 8位以下字母+数字组合");
		} else if (password.matches("^([0-9a-zA-Z])(\\1){2,}$")){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), "相同字符");
		}else if (isRepeatedPattern(password)){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), " 重复字符类是aaabbbccc");
		}else if (loadWorstPasswords().contains(password)){
			if (DebugConfig.DEBUG)
				ToastUtil.show(ContextHolder.getContext(), " 是Top500中的password");
		} else {
			flag = true;
		}
		return flag;
	}


	public static boolean isIdCard(String idCard){
		String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|(X|x))$)";
		// Accepts 15 digits, or 17 digits followed by a digit or X/x; no checksum is computed.
		return Pattern.matches(regex, idCard);
	}
	public static boolean isPhoneNumber(String mobileNumber){
		// Whole-string match: an optional + with digits, then 11 digits starting 13, 14, 15 or 18.
		String regex = "(\\+\\d+)?1[3458]\\d{9}$";
		return Pattern.matches(regex, mobileNumber);
	}

	public static List<String> loadWorstPasswords() {
		if (worstPasswords != null && !worstPasswords.isEmpty()) {
			return worstPasswords;
		}
		worstPasswords= new ArrayList<String>();
		try {
			InputStream inputStream = ContextHolder.getContext().getAssets().open("500-worst-passwords.txt");

			BufferedReader bfReader;
			String line = null;

			bfReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while ((line = bfReader.readLine()) != null) {
				worstPasswords.add(line);
			}
			bfReader.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The field keeps any lines already read, so if there were some, a later call returns
			// that partial list instead of retrying.
			return null;
		}
		return worstPasswords;
	}


	/**
	 * 判断字符串是否由最多三种字符等长重复交替组成，如 aaabbbccc.
	 */
	public static Boolean isRepeatedPattern(String str) {
		// str must be non-empty; charAt(0) throws otherwise.
		char initialCharOne = str.charAt(0);
		char initialCharTwo = 0x00;
		char initialCharThree = 0x00;

		char currentChar = initialCharOne;
		// repeatedTime is the length of the first run, charTime counts the current run, and
		// charMode counts the extra distinct characters seen (0 to 2).
		int repeatedTime = 0;
		int charTime = 1;
		int charMode = 0;
		for (int i = 1; i < str.length(); i++) {
			char currentCharTemp = str.charAt(i);

			if (currentChar == currentCharTemp) {
				charTime ++;
				continue;
			} else {
				// The first run's length becomes the required length for every later run;
				// "aabbbcc" returns false when its 'c' arrives, because the 'b' run is 3, not 2.
				if (repeatedTime == 0) {
					repeatedTime = charTime;
				} else if (repeatedTime != charTime) {
					return false;
				}

				if (charMode == 0) {
					charMode = 1;
					initialCharTwo = currentCharTemp;
					currentChar = currentCharTemp;
					charTime = 1;
					continue;
				} else if (currentCharTemp != initialCharOne && currentCharTemp != initialCharTwo && charMode == 1) {
					charMode = 2;
					initialCharThree = currentCharTemp;
					currentChar = currentCharTemp;
					charTime = 1;
					continue;
				} else {
					// A fourth distinct character fails, but going back to a known one is allowed,
					// so "aabbaa" passes.
					if (currentCharTemp != initialCharOne && currentCharTemp != initialCharTwo && currentCharTemp != initialCharThree) {
						return false;
					} else {
						currentChar = currentCharTemp;
						charTime = 1;
						continue;
					}
				}
			}
		}
		// For "aaabbbccc", runs of 3 set repeatedTime to 3, charMode reaches 2 and the last run is
		// 3, giving true; "aaaa" leaves charMode at 0 and gives false.
		if (charMode < 1 || charTime != repeatedTime) {
			return false;
		} else {
			return true;
		}
	}


	public static boolean isInRange(int value, int start, int end) {
		// Half-open range: start is included and end is not, so isInRange(5, 0, 5) is false.
		return value >= start && value < end;
	}
}
