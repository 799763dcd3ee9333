// Stand-in for the HN union SDK (not served anywhere reachable): the logged-in player. The game reads
// none of its fields, so it has none.
package com.hn.union.hnu.spg.model;

public class UserInfo {
}
