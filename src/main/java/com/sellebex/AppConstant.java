/*
 * Holds two shared, mutable static lists: a list of display strings and a list of integer key
 * codes. The private constructor stops the class from being instantiated.
 */
package com.sellebex;

import java.util.ArrayList;
import java.util.Arrays;

public class AppConstant {

    private AppConstant(){}

    public static ArrayList<String> disctionaryList = new ArrayList<String>(Arrays.asList("Afg-h\u0101\u043bes-\u0167\u0101n",
            "Alb\u03bbney\u0101", "Aljerey\u0101", "Am\u03bbrekn Samo\u0101", "@ndor-r\u0101", "An-gol\u0101",
            "Angey-y\u0101", "Ant@retek\u0101", "@n-teg\u0101 @n-d B\u0101rby-ud\u0101", "\u0101rj\u03bbnten\u0101",
            "\u0101rmeney\u0101", "Arub\u0101", "\u00f6st-r\u03bbley\u0101", "\u00f6st-rey\u0101"));
   /**
    * Starts with the two codes 32 and 10; since the list is mutable, it can be changed at runtime.
    */
   public static ArrayList<Integer> saveWordsOnKeys = new ArrayList<Integer>(Arrays.asList(32, 10));
}
