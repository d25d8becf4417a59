package com.dornezo.musicdetail;

// 作品评论
public class MusicDetailComment {
}
