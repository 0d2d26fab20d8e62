package cn.zaldanix.hd.processor;

import android.os.AsyncTask;

import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.support.database.manage.ChatroomManager;
import cn.zaldanix.hd.support.database.manage.MessageListManage;

import java.util.List;

class MessageListProcessor$3 extends AsyncTask<Void, Void, List<MessageListBean>> {

  final MessageListProcessor processor;
  final int page;
  final int pageSize;

  MessageListProcessor$3(MessageListProcessor processor, int page, int pageSize) {
    super();
    this.processor = processor;
    this.page = page;
    this.pageSize = pageSize;
  }

  @Override
  protected List<MessageListBean> doInBackground(Void... params) {
    List<MessageListBean> list = MessageListManage.getMessageListPage(page, pageSize);
    // the first page also lists the chatrooms
    if(page == 1) {
      for (MessageListBean bean : ChatroomManager.getLatestMessageList()) {
        list.add(bean);
      }
    }
    return list;
  }

  @Override
  protected void onPostExecute(List<MessageListBean> list) {
    if(processor.getFromDbListener != null) {
      processor.getFromDbListener.onLoaded(list);
    }
  }
}
