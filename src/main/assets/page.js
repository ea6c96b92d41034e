function fill(name, value) {
  var spans = document.getElementsByClassName(name);
  for (var i = 0; i < spans.length; i++) spans[i].textContent = value;
}
function setCompany(name) { fill('company', name); }
function textModify(appName) { fill('app', appName); }
function setQQ(contact) { fill('qq', contact); }
