// Stand-in for the reward that a rewarded video grants.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
