// Manual content service: IetmImpl behind a servlet implementing IetmServlet.
namespace java com.bratator.kb.ietm.cs

struct KbAddress {
  1: i64 id,
  2: string title
}

struct KbIndexRef {
  1: string name,
  2: string path
}

struct KbIndexItem {
  1: string caption,
  2: list<KbIndexRef> refs,
  3: list<KbIndexItem> children
}

struct KbTocItem {
  1: string id,
  2: string name,
  3: string href,
  4: map<string,string> params,
  5: list<KbTocItem> children
}

exception IetmException {
  1: string message
}

service Ietm {
  void shutdown(),
  list<KbAddress> getAddresses(1: string ietmPath) throws (1: IetmException e),
  KbIndexItem getIndexStructure(1: string ietmPath) throws (1: IetmException e),
  KbTocItem getTocStructure(1: string ietmPath, 2: string tocFile) throws (1: IetmException e),
  void launchFile(1: string ietmPath, 2: string file) throws (1: IetmException e),
  string getSequenceUid(1: string uid) throws (1: IetmException e),
  string getPdf(1: string html) throws (1: IetmException e)
}
