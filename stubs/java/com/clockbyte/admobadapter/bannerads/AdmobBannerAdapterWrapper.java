// Stand-in for com.clockbyte:admobadapter, which no registry here serves: a type only, as the app
// declares a field of it and calls nothing.
package com.clockbyte.admobadapter.bannerads;

public class AdmobBannerAdapterWrapper {
}
