package cn.zaldanix.hd.processor;

import android.os.AsyncTask;

import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.support.database.manage.MessageViewManage;

import java.util.List;

class MessageDetailProcessor$2 extends AsyncTask<Void, Void, List<MessageViewBean>> {

  final MessageDetailProcessor processor;
  final long uid;
  final int page;
  final int pageSize;

  MessageDetailProcessor$2(MessageDetailProcessor processor, long uid, int page, int pageSize) {
    super();
    this.processor = processor;
    this.uid = uid;
    this.page = page;
    this.pageSize = pageSize;
  }

  @Override
  protected List<MessageViewBean> doInBackground(Void... params) {
    return MessageViewManage.queryMessageViewPage(uid, page, pageSize);
  }

  @Override
  protected void onPostExecute(List<MessageViewBean> list) {
    if(processor.getFromDbListener != null) {
      processor.getFromDbListener.onLoaded(list);
    }
  }
}
