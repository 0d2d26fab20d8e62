package cn.zaldanix.hd.processor;

import android.os.AsyncTask;

import cn.zaldanix.hd.support.database.manage.MessageListManage;

import java.util.List;

class MessageListProcessor$2 extends AsyncTask<Void, Void, Boolean> {

  final MessageListProcessor processor;
  final List result;

  MessageListProcessor$2(MessageListProcessor processor, List result) {
    super();
    this.processor = processor;
    this.result = result;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return MessageListManage.saveMessageList(result);
  }

  @Override
  protected void onPostExecute(Boolean saved) {
    super.onPostExecute(saved);
    if(processor.saveToDbListener != null) {
      processor.saveToDbListener.onSaved();
    }
  }
}
