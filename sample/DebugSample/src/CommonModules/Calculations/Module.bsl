// Sample module of the stand-in runtime: it runs the lines in order and
// computes the assignments, so the debugger shows the values of the lines run so far.
// Its module variables keep their values across the procedures.

Var Total Export;
Var Title;

Procedure Calculate(A, B) Export
    Count = 5;
    Price = 12.5;
    Total = Count * Price;
    Title = "Order ""North""";
    Paid = False;
    Created = '20240131';
    Shipped = '20240131120000';
    Remainder = Total - 40;
EndProcedure

Function Describe(Name) Export
    Greeting = "Hello, ";
    Message = Greeting + Title;
    Large = Total > 50;
    Return Message;
EndFunction

Procedure FillItems()
    Items = New Array(300);
    Items[0] = "First";
    Items[1] = Total;
    Items[299] = True;
    Copy = Items;
EndProcedure

Процедура Разделить()
    Делимое = 10;
    Делитель = 0;
    Частное = Делимое / Делитель;
    Готово = Истина;
КонецПроцедуры
