package com.beldarel.bbreader;

public class R {
    //Making R-class point to com.beldarel.readeroid's R-class
    public static com.beldarel.readeroid.R.anim anim;
    public static com.beldarel.readeroid.R.array array;
    public static com.beldarel.readeroid.R.attr attr;
    public static com.beldarel.readeroid.R.color color;
    public static com.beldarel.readeroid.R.dimen dimen;
    public static com.beldarel.readeroid.R.drawable drawable;
    public static com.beldarel.readeroid.R.id id;
    public static com.beldarel.readeroid.R.layout layout;
    public static com.beldarel.readeroid.R.string string;
    public static com.beldarel.readeroid.R.style style;
    public static com.beldarel.readeroid.R.styleable styleable;
}
