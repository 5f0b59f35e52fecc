package com.lorrivan.fish

// define global variables
var SHOW_VIDEO = 0
var YA_banner_50 = ""
var YA_banner_big = ""
var YA_banner_interstitial = ""
var YA_tp = 0
var displWidth = 300
/**
 * 1 shows Google ads, 2 shows Yandex ads.
 */
var adsRegion = 1
/**
 * Stays 0 until an interstitial is shown.
 */
var adsCounter = 0
