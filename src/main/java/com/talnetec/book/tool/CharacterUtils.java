/*
 * Builds random strings of the requested length, and a length of zero or less gives an empty
 * string. getRandomString picks each character uniformly from 62 letters and digits.
 * getRandomString2 first picks a class (upper case, lower case or digit) with equal odds, then a
 * member of that class.
 */
package com.talnetec.book.tool;

import java.util.Random;

public class CharacterUtils {
	public static String getRandomString(int length) { //length表示生成字符串的长度
	    String base = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
	    Random random = new Random();
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < length; i++) {
	        int number = random.nextInt(base.length());
	        sb.append(base.charAt(number));
	    }
	    return sb.toString();
	}
	
	/**
	 * 获取随机字符串+数字的组合
	 */
	public static String getRandomString2(int length) {  
        Random random = new Random();  
        StringBuffer sb = new StringBuffer();  
        for(int i = 0; i < length; i++){  
            int number = random.nextInt(3);  
              
            switch(number){  
                case 0:  
                    // Math.round(random * 25 + 65) yields 65 to 90, 'A' to 'Z', with the two end
                    // letters half as likely as the rest.
                    sb.append(String.valueOf(  
                            (char) Math.round(Math.random() * 25 + 65)));  
                    break;  
                case 1:  
                    sb.append(String.valueOf(  
                            (char) Math.round(Math.random() * 25 + 97)));  
                    break;  
                case 2:  
                    sb.append(String.valueOf(new Random().nextInt(10)));  
                    break;  
            }  
        }  
  
        return sb.toString();  
    } 
	
	
	/**
	 * Prints a 12-character sample.
	 */
	public static void main(String[] args) {
	        System.out.println(getRandomString(12));
	    }
}
