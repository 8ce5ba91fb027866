// Stand-in for the MobWIN SDK's request record: its type (1 = plugin check).
package com.tencent.exmobwin.net;

public class NetRequest {
	public int type;
}
