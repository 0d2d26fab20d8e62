// Placeholder until the start issue lands
package cn.zaldanix.hd.activity;

public class MainActivity extends android.app.Activity {}
