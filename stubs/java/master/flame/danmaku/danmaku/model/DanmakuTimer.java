// Stand-in for DanmakuFlameMaster's DanmakuTimer (not served by any registry): only the parameter
// type of DrawHandler.Callback.updateTimer, which the stand-in view never calls (it draws nothing).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
