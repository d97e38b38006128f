// Stand-in for DanmakuFlameMaster's IDataSource (not served by any registry): the data a loader
// read, handed to a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
