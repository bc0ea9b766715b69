// The shop block that shopDetailTemplate.html and promoDetailTemplate.html share: shows a shop
// (ShopDetails.getHashmapForStoreObj's fields); its picture comes from the page's image address.
function show(id, text) { document.getElementById(id).textContent = text; }

function showShop(shop, images) {
	document.getElementById("image").src = images + shop.image;
	show("name", shop.name);
	show("category_name", shop.category_name);
	show("unit", shop.unit);
	show("section", shop.section);
	show("opening_hours", shop.opening_hours);
	if (shop.contact == "N/A") {
		show("contact", shop.contact);
	} else {
		document.getElementById("contact").innerHTML = '<a href="file:///call/' + encodeURI(shop.contact) + '"></a>';
		document.getElementById("contact").firstChild.textContent = shop.contact;
	}
	document.getElementById("shiok").style.display = shop.shiok_info == "1" ? "block" : "none";
	document.getElementById("shop_description").innerHTML = shop.description;
}
